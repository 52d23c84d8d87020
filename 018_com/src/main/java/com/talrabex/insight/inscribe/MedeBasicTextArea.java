package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 * A Basic text area for use with Inscribe.  MedeDetailPanel classes that require more complicated
 * text area handling (such as emdeding styles or hypertext) should extend this and basicly
 * treat it like a JTextArea.  To make sure that the text area is decorated correctly
 * with MedeMetalLookAndFeel, use the constructor from this class.
 */
public class MedeBasicTextArea extends JTextArea
{
  protected String startingValue;

  public static void debugOut(String debugString) {
    debugOut(debugString, Debug.MEDIUM);
  }

  public static void debugOut(String debugString, int outputPriority) {
    Debug.debugOut( "MedeBasicTextArea: " + debugString, outputPriority );
  }

  /**
   * Creates a new <code>MedeBasicTextArea</code> instance.
   */
  public MedeBasicTextArea() {
    this( "" );
  }

  /**
   * Creates a new <code>MedeBasicTextArea</code> instance with the given starting value.
   *
   * @param newValue a starting value
   */
  public MedeBasicTextArea( String newValue ) {
    super( newValue );
    // The caret is put at the start, so a long starting value shows its first line and not its
    // end.
    select( 0, 0 );

    //set the starting value
    startingValue = newValue;

    //decorate with the Mede metal theme
    setForeground( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    setBackground( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    setFont( MedeMetalTheme.TEXT_AREA_FONT );
    setSelectionColor( MedeMetalTheme.HIGHLIGHT_COLOR);
    setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
    setCaretColor( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    setLineWrap( true );
    setWrapStyleWord( true );

    // This runs inside the constructor, before any caller could have added a property listener to
    // this instance. A subclass override runs here too, before the subclass's own fields are set.
    addUIFocusListeners();
  }


  /**
   * Not as smart as the other components yet.
   *
   * @return always true currently
   */
  public boolean isValueAcceptable() {
    return true;
  }


  /**
   * Returns the current text value.
   *
   * @return the text value
   */
  public String getValue() {
    return getText();
  }


  /**
   * Returns true if this field's value has changed from what was originally set.
   *
   * @return true if values have changed
   */
  public boolean hasValueChanged()
  {
    // The starting value is compared as given to the constructor; updateValues does not reset it,
    // so text set through it counts as changed.
    return ( !( getValue().equals( startingValue ) ) );
  }

  /**
   * Takes an object value and tries to set that value on this component.
   *
   * @param newValue an object containing the new value to use for this text field
   */
  public void updateValues( Object newValue ) {
    // The cast throws ClassCastException for anything that is not a String. The new text is then
    // selected whole, which lets the first keystroke replace it.
    setText( (String)newValue );
    selectAll();
  }


  /**
   * Deterimies whether or not this GUI component can manage focus.  Panels
   * and other component containers usually do this, while individual
   * text fields or buttons usually do not.
   *
   * @return <code>boolean</code> true if this component can manage focus
   */
  public boolean isManagingFocus()
  {
    return( false );
  }


  /**
   * Tells interested listeners to add their own focus listeners.  This is a Mede Panel convention.  If
   * UI listeners from the panel need to be added to this component, then this method should
   * be overwritten and the logic to initiate those listeners placed in it.
   *
   */
  public void addUIFocusListeners()
  {
    // Old and new values differ, so the property change event always fires when there are
    // listeners.
    firePropertyChange( "ADD_UI_FOCUS_LISTENERS", false, true );
  }


  /**
   * Tells interested listeners to remove their focus listeners.  This is a Mede Panel convention.  If
   * UI listeners from the panel were added to this component, then this method should
   * be overwritten and the logic to cleanup those listeners placed in it.
   *
   */
  public void removeUIFocusListeners()
  {
    firePropertyChange( "REMOVE_UI_FOCUS_LISTENERS", false, true );
  }


  // Scrolls through the nearest JViewport ancestor without touching the Document.
  public void scrollRectToVisible(Rectangle aRect)
  {
    // Coordinates are summed up through the parents that are not JComponents, such as an AWT
    // Panel, and stop at the first JComponent or CellRendererPane; only a JViewport found there
    // gets the request. Any other container ancestor means nothing scrolls at all.
    int		dx  = getX(),
		dy  = getY();

    Container parent;
    for (parent = getParent();
	 (parent != null) && !(parent instanceof JComponent) &&
           !(parent instanceof CellRendererPane);
         parent = parent.getParent()) {
      Rectangle r = parent.getBounds();
      dx += r.x;
      dy += r.y;
    }
    if (parent instanceof JViewport)
    {
      // The rectangle is moved into the viewport's space for the call and then moved back, so the
      // caller gets its own Rectangle unchanged. With dx = 10 and aRect.x = 5, the viewport sees x
      // = 15 and the caller sees 5 again.
      aRect.x += dx;
      aRect.y += dy;
      ((JComponent)parent).scrollRectToVisible(aRect);
      aRect.x -= dx;
      aRect.y -= dy;
    }
  }

  
  public String toString()
  {
  	// When getText() returns null the value shows as "null".
  	return "MedeBasicTextArea [Starting = " + startingValue + "; Value = " + getValue() + "]";
  }

}
