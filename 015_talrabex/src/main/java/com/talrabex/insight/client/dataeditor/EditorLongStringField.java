/*
 * Provides a multi-line editor for one value: a scroll pane wrapping a word-wrapping text area,
 * with the border set on the scroll pane. Focus events are taken from the inner text area. On
 * focus gain it selects all text, scrolls the enclosing scroll pane toward this field, and
 * switches to the focus border. On focus loss it clears the selection and restores the normal
 * border. The constructor's text is kept so the current text can be compared against it.
 */
package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class EditorLongStringField
    extends JScrollPane
    implements EditorField, FocusListener
{

  /**
   * Shows a one-pixel colored line with a two-pixel background-colored line inside it;
   * FOCUS_BORDER differs only in the outer color.
   */
  public static final Border NORMAL_BORDER =
      new CompoundBorder(new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.TEXT_COLOR),
      new MatteBorder(2, 2, 2, 2,
      CollectionConfiguration.WINDOW_BACKGROUND));
  public static final Border FOCUS_BORDER =
      new CompoundBorder(new MatteBorder(1, 1, 1, 1,
      CollectionConfiguration.HIGHLIGHT_COLOR),
      new MatteBorder(2, 2, 2, 2,
      CollectionConfiguration.WINDOW_BACKGROUND));

  protected FocusableTextArea textArea;
  protected JScrollPane parentScroller;
  protected String startingValue;

  /**
   * Constructor
   */
  public EditorLongStringField(String init, JScrollPane parentScroller)
  {
    super();
    // set a handy reference for later
    //
    this.parentScroller = parentScroller;

    // set our starting value
    //
    startingValue = init;

    // configure our appearance
    //
    setBorder(NORMAL_BORDER);

    // Five rows and five columns are only size hints; the area wraps at word boundaries within the
    // viewport's width.
    textArea = new FocusableTextArea(init, 5, 5);
    textArea.select(0, 0);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setForeground(CollectionConfiguration.TEXT_COLOR);
    textArea.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    textArea.setFont(CollectionConfiguration.BUTTON_FONT);
    textArea.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
    textArea.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
    textArea.setCaretColor(CollectionConfiguration.TEXT_COLOR);

    // acquire focus callbacks
    //
    textArea.addFocusListener(this);

    // Sets how far one scroll arrow click moves inside this field.
    getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    setViewportView(textArea);
    validate();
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
    textArea.selectAll();

    // force scrolling so we can see our field
    //
    JViewport v = parentScroller.getViewport();
    Rectangle r = getBounds();
    // The bounds are relative to this component's parent; the viewport's scroll offset plus 5 is
    // subtracted, and 10 is added to the height for a 5 pixel margin on each side. Example: y=400
    // with the view at 300 gives 95.
    r.y -= v.getViewPosition().y + (int)+5;
    r.height += 10;
    v.scrollRectToVisible(r);
    setBorder(FOCUS_BORDER);
  }


  public void focusLost(FocusEvent e)
  {
    textArea.select(0, 0);
    setBorder(NORMAL_BORDER);
  }

  public String getValue()
  {
    return textArea.getText();
  }

  public boolean hasValueChanged()
  {
    // A null starting value never equals the text, so this returns true.
    return !getValue().equals(startingValue);
  }

  public void updateValues(Object vals)
  {
    // Vals must be a String; startingValue keeps its constructor value.
    textArea.setText((String)vals);
    textArea.selectAll();
  }


  protected Document createDefaultModel()
  {
    return new NoTabDocument();
  }

  static class NoTabDocument
      extends PlainDocument
  {
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
      if (str == null)
      {
        return;
      }

      try
      {
        String newStr = "";
        // Tab characters are dropped and the remaining pieces joined, so "a\tb\tc" inserts "abc"
        // and a string of only tabs inserts "".
        StringTokenizer st = new StringTokenizer(str, "\t");
        while (st.hasMoreTokens())
        {
          newStr = newStr + st.nextToken();
        }
        super.insertString(offs, newStr, a);
      }
      catch (NumberFormatException e)
      {}
    }
  }
}
