/*
 * Provides a single-line text editor for one value, remembering the initial text so it can report
 * whether the user changed it. It listens to its own focus events. On gaining focus it selects its
 * text, scrolls the enclosing scroll pane's viewport to show the field with a small margin, and
 * shows a highlighted border. Once setMultiValueMember attaches it to a multi-value editor, it
 * skips select-all and always shows MULTI_BORDER, leaving the focus border to the container.
 */
package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class EditorBasicField
    extends JTextField
    implements EditorField, FocusListener
{

  /**
   * Shows a one-pixel line in the text color with two pixels of padding inside it; FOCUS_BORDER is
   * the same shape in the highlight color.
   */
  public static final Border NORMAL_BORDER =
      new CompoundBorder(new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.TEXT_COLOR),
      new EmptyBorder(2, 2, 2, 2));
  public static final Border FOCUS_BORDER =
      new CompoundBorder(new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.HIGHLIGHT_COLOR),
      new EmptyBorder(2, 2, 2, 2));
  public static final Border MULTI_INNER =
      new CompoundBorder(new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.BACKGROUND_COLOR),
      new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.WINDOW_BACKGROUND));
  /**
   * The outer line is drawn only on the top and left sides, around MULTI_INNER's two nested
   * one-pixel lines.
   */
  public static final Border MULTI_BORDER =
      new CompoundBorder(new MatteBorder(1, 1, 0, 0,
      CollectionConfiguration.WINDOW_BACKGROUND), MULTI_INNER);


  protected JScrollPane parentScroller;
  protected String startingValue;
  protected boolean multiValueMember = false;
  protected EditorFieldMultiValue efmv;

  /**
   * Constructs an EDitorBasicField with an initial value, and a
   * reference to its container JScrollPane.
   *
   * @param   init   initial value
   * @param   s      parent JScrollPane
   */
  public EditorBasicField(String init, JScrollPane s)
  {
    // Five columns is only a preferred-width hint. select(0, 0) leaves the caret at offset 0 with
    // nothing selected.
    super(init, 5);
    select(0, 0);

    // set a handy reference for later
    //
    parentScroller = s;

    // set our starting value
    //
    startingValue = init;

    // configure our appearance
    //
    setBorder(NORMAL_BORDER);
    setForeground(CollectionConfiguration.TEXT_COLOR);
    setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    setFont(CollectionConfiguration.BUTTON_FONT);
    setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
    setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
    setCaretColor(CollectionConfiguration.TEXT_COLOR);

    // acquire focus callbacks
    //
    addFocusListener(this);
  }


  public boolean isValueAcceptable()
  {
    return true;
  }

  /**
   * Selects the contents of the editor and ensures field is on screen.
   */
  public void focusGained(FocusEvent e)
  {
    if (!multiValueMember)
      selectAll();

    // force scrolling so we can see our field
    //
    JViewport v = parentScroller.getViewport();
    Rectangle selfR = getBounds();

    // The field's y in the view's coordinates, minus the current scroll offset and a 5 pixel
    // margin. Adding 10 to the height pads 5 pixels above and below. Example: field at view y=300
    // with the view scrolled to 200 gives 300 - 205 = 95.
    selfR.y = SwingUtilities.convertPoint(this, 0, 0, v.getView()).y - (v.getViewPosition().y + 5);
    selfR.height += 10;

    v.scrollRectToVisible(selfR);
    updateBorder(true);
  }


  public void focusLost(FocusEvent e)
  {
    select(0, 0);
    updateBorder(false);
  }


  protected void updateBorder(boolean focused)
  {
    if (!multiValueMember)
    {
      if (focused)
        setBorder(FOCUS_BORDER);
      else
        setBorder(NORMAL_BORDER);
    }
    else
    {
      // Multi-value members ignore the focus flag.
      setBorder(MULTI_BORDER);
    }
  }


  public void setMultiValueMember(EditorFieldMultiValue mv)
  {
    efmv = mv;
    // Passing null detaches the field and restores the normal and focus borders.
    multiValueMember = (efmv != null);
    updateBorder(false);
  }

  public String getValue()
  {
    return getText();
  }

  public boolean hasValueChanged()
  {
    // If the starting value was null, the empty text never equals it, so this reports true.
    return !getValue().equals(startingValue);
  }

  public void updateValues(Object vals)
  {
    // Vals must be a String or the cast throws. startingValue is not updated, so later change
    // checks still compare against the constructor value.
    setText((String)vals);
    selectAll();
  }

  public String toString()
  {
    return "EditorBasicField [Starting = " + startingValue + "; Value = " + getValue() + "]";
  }
}
