package com.talrabex.insight.core.insightwizard.gui.swing;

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

/**
 * This class builds off of the JTextArea class adding in capability useful for
 * STDL Admin. This widget also adds one basic principle foundation for the
 * Change Sensitive Components, it holds the data it starts with as well as
 * allowing for changes to be made by it's own components.
 */
public class BasicTextArea extends JTextArea implements FocusListener
{
	/**
	 * Border shown while the area lacks focus. It has the same one-pixel line and two-pixel
	 * padding as FOCUS_BORDER, so swapping the two never changes the text layout.
	 */
	public static final Border NORMAL_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.white, 1),
		BorderFactory.createEmptyBorder(2, 2, 2, 2));

	/**
	 * Border shown while the area has focus. Its line colour matches the selection colour set in
	 * the constructor.
	 */
	public static final Border FOCUS_BORDER  = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(new Color(255, 188, 55), 1),
		BorderFactory.createEmptyBorder(2, 2, 2, 2));

	/**
	 * Text the area was built with. hasValueChanged compares against it; nothing shown here resets
	 * it after construction.
	 */
	protected String   startingValue;

	/**
	 * Constructor. Creates a basic text area that is blank.
	 */
	public BasicTextArea()
	{
		// Delegates with an empty string rather than null, so startingValue is never null for a
		// blank area and hasValueChanged can compare safely.
		this("");
	}

	/**
	 * Constructor. Given a <code>String</code> a basic text area is
	 * constructed holding it as the starting value.
	 */
	public BasicTextArea(String startingValue)
	{
		super(startingValue);
		// Clears any selection left by the superclass constructor so that the area starts with
		// nothing highlighted.
		select(0, 0);
		this.startingValue = startingValue;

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

	/**
	 * Allows the class to perform a check upon this class' entry that is
	 * sensitive to many values. This method exists on a general level to allow
	 * any class to determine if a value is an acceptable when compared to the
	 * class's purpose.
	 * @return	true is returned here as this method should be overridden in
	 *              derived classes to check for the "rightness" of the value.
	 */
	public boolean isValueAcceptable()
	{
		return true;
	}

	/**
	 * Fired when the focus is gained. Moves the caret to the end of the text,
	 * scrolls the enclosing viewport to this component and shows the focus
	 * border.
	 */
	public void focusGained(FocusEvent fe)
	{
		// Puts the caret after the last character, so typing appends instead of replacing or
		// inserting at the start.
		setCaretPosition(getText().length());

		JViewport viewPort = getViewPort();
		if (viewPort != null)
		{
			Rectangle bounds = getBounds();
			// Converts this area's origin into the viewport view's coordinates and subtracts the
			// current scroll offset plus 5 pixels. That leaves a 5-pixel margin above the area
			// once it is scrolled into view.
			bounds.y = SwingUtilities.convertPoint(this, 0, 0, viewPort.getView()).y -
				(viewPort.getViewPosition().y + 5);
			// Adds 5 pixels above and 5 below, so a 40-pixel-high area asks for 50 pixels to be
			// made visible.
			bounds.height += 10;
			viewPort.scrollRectToVisible(bounds);
		}

		updateBorder(true);
	}

	/**
	 * Fired when focus is released from this component. Unselects the text to
	 * reset the component to the default level of state.
	 */
	public void focusLost(FocusEvent e)
	{
		// Drops the highlight left by updateValues' selectAll, so an unfocused area never shows
		// selected text.
		select(0, 0);
		updateBorder(false);
	}

	/**
	 * Updates the border to use either FOCUS_BORDER or NORMAL_BORDER depending
	 * upon if <code>isSelected</code> is true.
	 * @param isSelected specifies whether our current border should reflect the
	 * selected <code>FOCUS_BORDER</code> or not.
	 */
	protected void updateBorder(boolean isSelected)
	{
		if (isSelected)
		{
			setBorder(FOCUS_BORDER);
		}
		else
		{
			setBorder(NORMAL_BORDER);
		}
	}

	/**
	 * Retrieves the value of this widget
	 * @return	the internal String value held in this widget
	 */
	public String getValue()
	{
		return getText();
	}

	/**
	 * Determines if the value in this widget is different from the value the
	 * widget was constructed with.
	 * @return	true if this widget's internal value and starting value are
	 *              different, false otherwise.
	 */
	 public boolean hasValueChanged()
	{
		// If setText(null) has emptied the area, getText returns an empty string, so this reports
		// a change only when the text differs from the starting value.
		return !getValue().equals(startingValue);
	}

	/**
	 * Sets this widget's internal value to the passed in value as String.
	 * @param	newValue	the value to force entry into the widget
	 */
	public void updateValues(Object newValue)
	{
		// The argument must be a String or null. Any other type throws ClassCastException.
		setText((String)newValue);
		// Selects the new text so that typing replaces it. focusLost clears this selection again.
		selectAll();
	}

	/**
	 * Retrieves a String representation of this BasicTextArea's internal state.
	 */
	public String toString()
	{
		return new StringBuffer().append("BasicTextArea [Starting = ").
			append(startingValue).
			append("; Value = ").
			append(this.getValue()).
			append("]").toString();
	}

	/**
	 * Passes the request to the nearest <code>JComponent</code> ancestor, which
	 * passes it up to the <code>JViewport</code>, offsetting the rectangle by this
	 * component's position within its non-Swing ancestors.
	 */
	public void scrollRectToVisible(Rectangle aRect)
	{
		// Start with this component's position; ancestors that are not Swing components add their
		// own offsets below.
		int tx = getX();
		int ty = getY();

		Container ancestor = getParent();
		// The loop climbs through plain AWT containers, adding each one's position. It stops at
		// the first JComponent or CellRendererPane, or at the top of the tree.
		while (ancestor != null &&
			   !(ancestor instanceof JComponent) &&
			   !(ancestor instanceof CellRendererPane))
		{
			Rectangle bounds = ancestor.getBounds();
			tx += bounds.x;
			ty += bounds.y;
			ancestor = ancestor.getParent();
		}

		// The stopping Swing ancestor is asked to scroll, passing the request up to the viewport;
		// a CellRendererPane leaves it unhandled.
		if (ancestor instanceof JComponent)
		{
			// The caller's rectangle is shifted into the ancestor's coordinates for the call, then
			// shifted back, so the caller sees it unchanged.
			aRect.x += tx;
			aRect.y += ty;
			((JComponent)ancestor).scrollRectToVisible(aRect);
			aRect.x -= tx;
			aRect.y -= ty;
		}
	}

	/**
	 * This method is overridden to disassociate this component from any focus
	 * management.
	 */
	public boolean isManagingFocus()
	{
		return false;
	}

	/**
	 * Helper method to locate the first viewport which is an ancestor of this
	 * text area.
	 */
	private JViewport getViewPort()
	{
		Container parent = this.getParent();
		boolean found = false;

		while (parent != null && !found)
		{
			if (parent instanceof JViewport)
			{
				found = true;
			}
			else
			{
				parent = parent.getParent();
			}
		}

		// Returns the nearest JViewport ancestor, however deeply it is nested, or null if there is
		// none.
		return found ? (JViewport)parent : null;
	}
}
