/*
 * Word-wrapping text area with white-on-black styling that tracks whether its text differs from
 * the value it was built with. Gaining focus moves the caret to the end, scrolls the nearest
 * enclosing JViewport so the area shows with a margin, and switches to the highlighted border.
 * Losing focus clears the selection and restores the plain border.
 */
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

public class BasicTextArea extends JTextArea
	implements FocusListener
{
  public static final Border NORMAL_BORDER =    BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 1),     BorderFactory.createEmptyBorder(2,2,2,2));
  public static final Border FOCUS_BORDER =    BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(255,188,55), 1),     BorderFactory.createEmptyBorder(2,2,2,2));

  protected String startingValue;
 
  public BasicTextArea()
  {
  	this("");
  }

  public BasicTextArea(String value)
  {
  	super(value);
 
    select(0,0);
    
    // Baseline for hasValueChanged; updateValues leaves it alone, so text set through updateValues
    // still counts as changed.
    startingValue = value;
		
    setBorder(NORMAL_BORDER);
    setForeground(Color.white);
    setBackground(Color.black);
    setFont(new Font("Dialog", Font.BOLD, 12));
    setSelectionColor(new Color(255,188,55));
    setSelectedTextColor(Color.black);
    setCaretColor(Color.white);
    addFocusListener(this);
  
		setLineWrap(true);
  	setWrapStyleWord(true);
  }

  public boolean isValueAcceptable()
  {
  	return true;
  }

  public void focusGained(FocusEvent e)
  {
    setCaretPosition(getText().length());
  	
    // Make sure this is visible, shift perspective
    //  if needed
    JViewport listViewport = getViewPort();
    if(listViewport != null)
    {
    	Rectangle scrollTo = getBounds();
    	// getBounds is relative to the direct parent, so the position is converted into the
    	// viewport view's coordinates before scrolling.
    	Point trueLoc = SwingUtilities.convertPoint(this, 0, 0, listViewport.getView());
    	
    	// Let it shift the bounds
    	scrollTo.y = (trueLoc.y - (listViewport.getViewPosition().y + 5));
    	// With y already moved 5 pixels up, adding 10 leaves a 5-pixel margin above and below the
    	// area.
    	scrollTo.height = scrollTo.height + 10;
    	listViewport.scrollRectToVisible(scrollTo);
    }
  	
    updateBorder(true); 
  }
 
  public void focusLost(FocusEvent e)
  {
    select(0,0);
    updateBorder(false); 
  }
  
  protected void updateBorder(boolean focus)
  {
    if (focus == true)
      setBorder(FOCUS_BORDER);
    else
      setBorder(NORMAL_BORDER);
  }
  
  public String getValue()
  {
  	return this.getText();
  }

  public boolean hasValueChanged()
  {
  	// Compared with equals, so retyping the original text counts as unchanged.
  	return !(getValue().equals(startingValue));
  }

  public void updateValues(Object value)
  {
    // The value must be a String or null, or the cast throws ClassCastException.
    setText((String)value);
    selectAll();
  }

  public String toString()
  {
    return "BasicTextArea [Starting = "+startingValue+"; Value = "+getValue()+"]";
  }

  /**
   * Adds up the offsets of ancestors that are neither JComponent nor CellRendererPane until one of
   * those is reached. r is forwarded, shifted by that offset, only when that ancestor is a
   * JViewport; otherwise the request does nothing. r is shifted back afterwards, so the caller's
   * rectangle comes back unchanged.
   */
  public void scrollRectToVisible(Rectangle r)
  {
    int x, y;
    Container par;
   
    x = getX();
    y = getY();
    par = getParent();
    while ((par != null) &&
         !((par instanceof JComponent) || (par instanceof CellRendererPane)))
    {
      Rectangle rc;
     
      rc = par.getBounds();
      x += rc.x;
      y += rc.y;
      par = par.getParent();
    }
   
    if ((par instanceof JViewport))
    {
      r.x += x;
      r.y += y;
      ((JComponent)par).scrollRectToVisible(r);
      r.x -= x;
      r.y -= y;
    }
  }

  public boolean isManagingFocus()
  {
  	return false;
  }

  /**
   * Returns the first JViewport up the parent chain, or null if there is none.
   */
  private JViewport getViewPort()
  {
  	Container topMost = getParent();
  	
  	boolean found=false;
  	
  	while((topMost != null) && !found)
  	{
    	if(topMost instanceof JViewport)
    	{
      	found = true;
    	}
    	else
    	{
       topMost = topMost.getParent();
    	}
  	}
  	
  	if(found)
  	{
  		return (JViewport)topMost;
  	}
  	else
  	{
  		return null;
  	}
  }
}
