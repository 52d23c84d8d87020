package com.talrabex.insight.core.insightwizard.gui.swing;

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

/**
 *	This class is an extension of JTextArea that features a better graphical presentation.  It uses the "emptyBorder"
 *	So make sure that the background of any allocating container is set to Color.black.  Another subtle feature is the
 *	ability to scroll the parent of the text area if necessary to bring the text area into full view when it is
 *	focused.
 */

public class BasicTextArea extends JTextArea implements FocusListener
{
	/**
	 *	A fixed compound border that has a solid one unit white line painted around the SimpleTextArea,
	 *	buffered by two pixels.
	 */
	public static final Border NORMAL_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.white, 1),
		BorderFactory.createEmptyBorder(2,2,2,2));
		
	/**
	 *	A fixed compound border that has a solid one unit yellow line painted around the SimpleTextArea,
	 *	buffered by two pixels.
	 */
	public static final Border FOCUS_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(new Color(255, 188, 55), 1),
		BorderFactory.createEmptyBorder(2,2,2,2));
	
	/**
	 *	The starting value when this text field was instanciated.
	 */
	protected String startingValue;
	
	
	/**
	 *	Create a new Simple text area.
	 */
	public BasicTextArea ()
	{
		// An empty seed makes hasValueChanged false until text is typed.
		this( "" );
			
	}//	BasicTextArea()	


	/**
	 *	Create a new Simple text area.
	 *	@param	seedString	The starting string.
	 */
	public BasicTextArea (String seedString)
	{
		super (seedString);
		
		//	Make sure nothing is selected 
		select(0, 0);
		
		//	Store the value that the field was instanciated with
		startingValue = seedString;

		//	Set the border to the normal border
		setBorder (NORMAL_BORDER);
			
		//	Set the properties of the TextArea
		setForeground(Color.white);
		// White text on a black background, so the enclosing container should also be black to
		// match the border's gap.
		setBackground(Color.black);
		setFont(new Font("Dialog", Font.BOLD, 12));
		
		// Same orange as the focus border, with black selected text for contrast.
		setSelectionColor(new Color(255, 188, 55));
		setSelectedTextColor(Color.black);
		setCaretColor(Color.white);
		
		// The area listens to its own focus to switch borders and scroll itself into view.
		addFocusListener(this);
		// Word wrapping avoids horizontal scrolling within the area.
		setLineWrap(true);
		setWrapStyleWord( true );
	}//	BasicTextArea(String)


	public boolean isValueAcceptable()
	{
		return true;
	}

	
	/**
	 *	When the field is focused set the caret back to the end of any existing text, apply
	 *	 a new border to the same object and request that the parent scroll the posisiton of this
	 *	 TextField into view if necessary.
	 * 	@param	event	The event that caused the method to be invoked.
	 */
	public void focusGained(FocusEvent event)
	{
		//	Set the caret back to the end.
		setCaretPosition (getText().length());
		
		// 	Only alert the parent to the fact that the text should be made
		//	visable if the viewport can be obtained from the parent.
		JViewport vp = getViewPort();
		if (vp != null)
		{
			// The scroll target is the area's bounds moved into view coordinates, grown by 5
			// pixels above and below: the y shift of 5 plus 10 extra height.
			Rectangle scrollTo = getBounds();
			Point converted = SwingUtilities.convertPoint(this, 0, 0, vp.getView() );
			scrollTo.y = converted.y - (vp.getViewPosition().y+5);
			scrollTo.height += 10; 	
			vp.scrollRectToVisible( scrollTo );
		}
			
		// The focus border is applied after any scrolling.
		updateBorder(true);
	}//focusGained()


	/**
	 *	Apply the original unfocused border.
	 * 	@param	event	The event that caused the method to be invoked.
	 */
	public void focusLost (FocusEvent event)
	{
		//	Deselect any selected text
		select(0, 0);
		//	Apply the non-focus border
		updateBorder(false);
	}//	focusLost()


	/**
	 *	Utility method that can be overridden to make a check after tests to determine if
	 *	the hasFocus boolean should be requested to perform a border update.
	 * 	@param	focus	A boolean indicating of the calling method deems the field to be 
	 *					focused or unfocused.
	 */
	protected void updateBorder(boolean focus)
	{
		if (focus)
			setBorder (FOCUS_BORDER);
		else
			setBorder (NORMAL_BORDER);
	}//updateBorder() 


	/**
	 *	The current value of the SimpleTestArea is the text present in the field.
	 * 	@return The text that is present on the text field.
	 */
	public String getValue()
	{
		return (getText());	
	}//	getValue()


	/**
	 *	Based on string comparison.
	 */
	public boolean hasValueChanged()
	{                              
		// startingValue is never null here because the constructors always store the seed string;
		// a null seed would make this comparison reverse.
		return !getValue().equals (startingValue);         
	}//hasChanged()


	/**
	 *	Utility method set value is updating values.
	 * 	@param	toSelect	The object for the area to represent.  Strings are the only 
	 *						class supported by this component.
	 */
	public void updateValues( Object toSelect )
	{			
		// Only String values are supported; anything else throws ClassCastException.
		setText ((String)toSelect);
		// Selecting all lets the next keystroke replace the new value.
		selectAll();
	}//	updateValues()


	/**
	 *	Simple toString() to indicate whats going on with the simple text area.
	 *	@return	A human readable string with the starting value and the current value.
	 */
	public String toString()	
	{                                      
		StringBuffer toReturn = new StringBuffer ("BasicTextArea [Starting = ");
		toReturn.append (startingValue);
		toReturn.append ("; Value = ");
		toReturn.append (getValue());
		toReturn.append ("]");

		return toReturn.toString();
	
	}//toString()


	/**
	 * Adds the offsets of non-JComponent parents so the rectangle is in the coordinates of the
	 * first JComponent ancestor; only a JViewport ancestor gets the request.
	 */
	public void scrollRectToVisible(Rectangle aRect) 
	{
		// Offset the rectangle before passing up the parent chain.
		int dx = getX();
		int dy = getY();
		Container parent;
		for (parent = getParent(); parent != null; parent = parent.getParent())
		{
			// Stops at the first Swing ancestor, whose own scrollRectToVisible handles the rest of
			// the chain.
			if ((parent instanceof JComponent) ||
				(parent instanceof CellRendererPane))
			{
				break;
			}
			Rectangle bounds = parent.getBounds();
			dx += bounds.x;			
			dy += bounds.y;
		}
		if (parent instanceof JViewport)
		{
			aRect.x += dx;
			aRect.y += dy;
			((JComponent)parent).scrollRectToVisible(aRect);
			// The caller's rectangle is restored because it is changed in place.
			aRect.x -= dx;
			aRect.y -= dy;
		}
	}//	scrollRectToVisible()
	
	
	public boolean isManagingFocus()
	{
		// Returning false lets Tab and Shift-Tab move focus out instead of being typed into the
		// area.
		return false;	
	}


	/**
	 *	@return	The viewport of the parent, or null if there is none.
	 */
	private JViewport getViewPort()
	{
		Container parent = getParent();
		boolean foundParent = false;
		
		// Walks every ancestor, not only the direct parent, so a viewport several levels up is
		// still found.
		while ((parent != null) && !foundParent)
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
	}//	getViewPort()

}//	class BasicTextArea
