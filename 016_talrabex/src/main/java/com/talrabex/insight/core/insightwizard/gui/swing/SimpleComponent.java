package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.DefaultUIConfiguration;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleString;
import com.talrabex.insight.core.util.ValueString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Doubles as an attribute list keyed by the string constants below and as a holder of static
 * factory methods for consistently styled Swing components.
 */
public class SimpleComponent extends Hashtable {

  protected static SimpleComponent anInstance = new SimpleComponent();

  protected static String FOREGROUND_COLOR = "Color.foreground";
  protected static String BACKGROUND_COLOR = "Color.background";
  protected static String SELECTION_FOREGROUND_COLOR = "Color.selection.foreground";
  protected static String SELECTION_BACKGROUND_COLOR = "Color.selection.background";
  protected static String FONT = "Font";
  protected static String BORDER = "Border";
  protected static String HORIZONTAL_ALIGNMENT = "Alignment.horizontal";
  protected static String VERTICAL_ALIGNMENT = "Alignment.vertical";
  protected static String TOOL_TIP_TEXT = "ToolTipText";
  protected static String SIZE = "Size";
  protected static String PREFERRED_SIZE = "PreferredSize";
  protected static String MAXIMUM_SIZE = "MaximumSize";
  /**
   * The key text is spelled "Mimimum"; stored attribute lists and lookups must use this exact
   * string, so correcting it alone would break existing lists.
   */
  protected static String MINIMUM_SIZE = "MimimumSize";
  protected static UIConfiguration uiConfig = new DefaultUIConfiguration();


  /**
   * returns a label attribute list
   */
  public static SimpleComponent getLabelAttribs(int horizontalAlignment,int verticalAlignment,
    Color foreground,Color background, Font font,Border border,String tooltip,Dimension size,
      Dimension prefSize,Dimension minSize,Dimension maxSize) {
    // Null arguments are dropped by put(), so every attribute is optional and createLabel leaves
    // the matching component property at its default.
    SimpleComponent attribs = new SimpleComponent();
    // Alignments are always stored because an int cannot be null; they are boxed so that
    // getInteger() can read them back.
    attribs.put(HORIZONTAL_ALIGNMENT,new Integer(horizontalAlignment));
    attribs.put(VERTICAL_ALIGNMENT,new Integer(verticalAlignment));
    attribs.put(FOREGROUND_COLOR,foreground);
    attribs.put(BACKGROUND_COLOR,background);
    attribs.put(FONT,font);
    attribs.put(BORDER,border);
    attribs.put(TOOL_TIP_TEXT,tooltip);
    attribs.put(SIZE,size);
    attribs.put(PREFERRED_SIZE,prefSize);
    attribs.put(MAXIMUM_SIZE,maxSize);
    attribs.put(MINIMUM_SIZE,minSize);
    return attribs;
  }

  /**
   * Get the inner rectangle area of the specified component, taking into account the components'
   * insets and borders
   *
   * @param comp the component to obtain the inner bounds from
   *
   * @return the inner bounds of the component
   */
  public static Rectangle getInnerBounds(Container comp) {
    Insets insets = comp.getInsets();
    // With a 200x100 container and insets of 5 on every side, the result is (5, 5, 190, 90); the
    // width or height goes negative if the insets exceed the size.
    return new Rectangle(insets.left, insets.top, comp.getWidth() - insets.left - insets.right,
          comp.getHeight() - insets.top - insets.bottom);
  }


  /**
   * Helper function which compares the specified window bounds to the specified minimum window size
   * and makes the window large enough if needed.
   *
   * @param windowBounds the window bounds to compare and possibly alter
   * @param minWindowSize the minimum size that the window can be
   *
   * @return whether or not the specified window needed to be altered
   */
  public static boolean adjustWindowBounds(Rectangle windowBounds, Dimension minWindowSize) {
    // Stays false when either argument is null, and the screen-edge shift below runs only after
    // the size has grown.
    boolean bndsAdjusted = false;
    // check bounds
    if (windowBounds != null) {
      // check min window size
      if (minWindowSize != null) {
        if (windowBounds.width < minWindowSize.width) {
          windowBounds.width = minWindowSize.width;
          bndsAdjusted = true;
        }
        if (windowBounds.height < minWindowSize.height) {
          windowBounds.height = minWindowSize.height;
          bndsAdjusted = true;
        }
      }
      // adjust the window bounds if necessary
      if (bndsAdjusted) {
        // A shifted origin can go negative when the enlarged window is wider or taller than the
        // screen.
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        if (windowBounds.x + windowBounds.width > screenDim.width) {
          // Example: on a screen 1024 wide, x=900 and width=300 gives x=724, so the right edge
          // sits exactly on the screen edge.
          windowBounds.x = screenDim.width - windowBounds.width;
          bndsAdjusted = true;
        }
        if (windowBounds.y + windowBounds.height > screenDim.height) {
          windowBounds.y = screenDim.height - windowBounds.height;
          bndsAdjusted = true;
        }
      }
    }

    return bndsAdjusted;
  }


  /**
   * returns a button with rollover functionality
   */
  public static JButton createImageButton(String prefix, ImageIcon passive, ImageIcon rollover,
      ImageIcon pressed, String action) {
    return createImageButton(prefix,passive,rollover,pressed,action,(MouseListener)null,
        (ActionListener)null);
  }


  public static JButton createImageButton(String prefix, ImageIcon passive, ImageIcon rollover,
      ImageIcon pressed, String action, MouseListener ml, ActionListener al) {
    return createImageButton(prefix,passive,rollover,pressed,action,null, ml, al);
  }


  public static JButton createImageButton(String prefix, ImageIcon passive, ImageIcon rollover,
      ImageIcon pressed, String action, String tooltip, MouseListener ml, ActionListener al) {
    // The passive icon is given to the button here and also used as the disabled icon, so a
    // disabled button looks the same as an idle one.
    JButton aButton = new LocaleAwareJButton(prefix,passive);
    if (passive!=null)
      aButton.setDisabledIcon(passive);
    if (rollover!=null)
      aButton.setRolloverIcon(rollover);
    if (pressed!=null)
      aButton.setPressedIcon(pressed);
    aButton.setRolloverEnabled(true);
    aButton.setFocusPainted(false);
    aButton.setMargin(new Insets(0,0,0,0));
    aButton.setBorderPainted(false);
    aButton.setContentAreaFilled(false);
    aButton.setBorder(null);
    if (tooltip!=null)
      aButton.setToolTipText(tooltip);
    if (ml!=null)
      aButton.addMouseListener(ml);
    aButton.setActionCommand(action);
    if (al!=null)
      aButton.addActionListener(al);
    // Throws NullPointerException when passive is null, even though the null checks above allow
    // it.
    aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
    return aButton;
  }


  public static JButton createImageButton(String prefix, Icon passive, Icon rollover, Icon pressed,
      String action) {
    return createImageButton(prefix,passive,rollover,pressed,action,(MouseListener)null,
        (ActionListener)null);
  }


  public static JButton createImageButton(String prefix, Icon passive, Icon rollover, Icon pressed,
      Icon disabled, String action) {
    return createImageButton(prefix,passive,rollover,pressed,disabled,action,null,null,null);
  }


  public static JButton createImageButton(String prefix, Icon passive, Icon rollover, Icon pressed,
      String action, MouseListener ml, ActionListener al) {
    return createImageButton(prefix,passive,rollover,pressed,action,null, ml, al);
  }


  public static JButton createImageButton(String prefix, Icon passive, Icon rollover, Icon pressed,
      String action, String tooltip, MouseListener ml, ActionListener al) {
    // Reuses passive as the disabled icon, so disabling the button does not change its appearance.
    return createImageButton(prefix, passive, rollover, pressed, passive,
      action, tooltip, ml, al);
  }


  public static JButton createImageButton(String prefix, Icon passive, Icon rollover, Icon pressed,
      Icon disabled, String action, String tooltip, MouseListener ml, ActionListener al) {
    // Unlike the ImageIcon variant, the passive icon is set separately below and a control
    // background colour is applied.
    JButton aButton = new LocaleAwareJButton(prefix);

    if (passive != null) aButton.setIcon(passive);
    if (rollover != null) aButton.setRolloverIcon(rollover);
    if (pressed != null) aButton.setPressedIcon(pressed);
    if (disabled != null) aButton.setDisabledIcon(disabled);

    aButton.setRolloverEnabled(true);
    aButton.setBackground(uiConfig.getControlBackgroundColor());
    aButton.setFocusPainted(false);
    aButton.setMargin(new Insets(0,0,0,0));
    aButton.setBorderPainted(false);
    aButton.setContentAreaFilled(false);
    aButton.setBorder(null);

    if (tooltip!=null) aButton.setToolTipText(tooltip);
    if (ml!=null) aButton.addMouseListener(ml);
    aButton.setActionCommand(action);
    if (al!=null) aButton.addActionListener(al);
    // Requires a non-null passive icon, because the button's initial size is taken from it.
    aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

    return aButton;
  }


  /**
   * Creates a label with the specified text, configured from the given attribute list.
   *
   * @param text the label text
   * @param compAttribs the attributes to apply to the label
   * @return the configured label
   */
  public static JLabel createLabel(String text, SimpleComponent compAttribs) {
    JLabel label = new JLabel(text);
    // Generic attributes are applied first; the two alignments are not part of configureComponent
    // and are set here.
    configureComponent(label, compAttribs);

    // getInteger returns null for a missing or non-Integer value, so the label keeps its JLabel
    // default alignment in that case.
    Integer alignment = compAttribs.getInteger(HORIZONTAL_ALIGNMENT);
    if (alignment != null) {
      label.setHorizontalAlignment(alignment.intValue());
    }

    alignment = compAttribs.getInteger(VERTICAL_ALIGNMENT);
    if (alignment != null) {
      label.setVerticalAlignment(alignment.intValue());
    }

    return label;
  }

  /**
  * Creates an empty label with left alignment.
  **/
  public static JLabel createLabel() {
    return createLabel("");
  }

  /**
   * If only the text is desired with left alignment
   */
  public static JLabel createLabel(String text) {
    return createLabel(text, SwingConstants.LEFT);
  }


  public static JLabel createLabel(String text, int horizontalAlignment) {
    JLabel label = new JLabel(text);
    label.setForeground(uiConfig.getTextColor());
    label.setFont(uiConfig.getPlainTextFont());
    label.setHorizontalAlignment(horizontalAlignment);
    label.setVerticalAlignment(SwingConstants.CENTER);
    // Sized to its preferred size so that callers using absolute positioning get a visible label
    // without running a layout manager.
    label.setSize(label.getPreferredSize());
    return label;
  }


  protected static JComponent configureComponent(JComponent component,
      SimpleComponent compAttribs) {
    // A null component or attribute list leaves everything unchanged; the component is still
    // returned so calls can be chained.
    if (component != null && compAttribs != null) {
      // set the font
      Font font = compAttribs.getFont(FONT);
      if (font != null) {
        component.setFont(font);
      }

      // set the foreground
      Color color = compAttribs.getColor(FOREGROUND_COLOR);
      if (color != null) {
        component.setForeground(color);
      }

      // set the background
      color = compAttribs.getColor(BACKGROUND_COLOR);
      if(color != null) {
        component.setBackground(color);
      }

      // set the border
      Border border = compAttribs.getBorder(BORDER);
      if (border != null) {
        component.setBorder(border);
      }

      // set the tool tip text
      String tooltip = compAttribs.getString(TOOL_TIP_TEXT);
      if (tooltip != null) {
        component.setToolTipText(tooltip);
      }

      // set the size
      Dimension size = compAttribs.getDimension(SIZE);
      if (size != null) {
        component.setSize(size);
      }

      // set the preferred size
      size = compAttribs.getDimension(PREFERRED_SIZE);
      if (size != null) {
        component.setPreferredSize(size);
      }

      // set the maximum size
      size = compAttribs.getDimension(MAXIMUM_SIZE);
      if (size != null) {
        component.setMaximumSize(size);
      }

      // set the minimum size
      size = compAttribs.getDimension(MINIMUM_SIZE);
      if (size != null) {
        component.setMinimumSize(size);
      }
    }

    return component;
  }


  /**
   * Creates a text area label, this is a text area that acts like a label, i.e. it is transparent
   * and non-editable.
   *
   * @return a label text area with the specified text
   */
  public static JTextArea createTextAreaLabel(String text) {
    // create the text area label
    JTextArea textArea = new JTextArea(text) {
      /**
       * Override the paint component function in order to catch and log exceptions and errors
       * thrown while painting, refreshing the enclosing scroller's layout afterwards.
       *
       * @param g the graphics object to paint to
       */
      protected void paintComponent(Graphics g) {
        try {
          // Painting failures are logged and swallowed so that one bad paint does not spread into
          // the event dispatch thread.
          super.paintComponent(g);
        }
        catch (Exception exc) {
          CoreUtilities.logException("Exception in paintComponent():", exc);

          // The scroll pane layout is refreshed after a failure; any further failure during that
          // refresh is ignored so painting never throws.
          try {
            // refresh the view layout
            refreshLayout(getScrollPaneParent(this));
          }
          catch (Exception e) { /* pass */ }
          catch (Error err) { /* pass */ }
        }
        catch (Error err) {
          CoreUtilities.logException("Error in paintComponent():", err);

          try {
            // refresh the view layout
            refreshLayout(getScrollPaneParent(this));
          }
          catch (Exception e) { /* pass */ }
          catch (Error er) { /* pass */ }
        }
      }


      /**
       * Override the scroll to visible function so that the request is only passed on when the
       * nearest JComponent parent is a viewport.
       *
       * @param aRect the rectangle to be scrolled to be visible
       */
      public void scrollRectToVisible(Rectangle aRect) {
        // get the x and y position of this element
        int dx = getX(), dy = getY();
        // get the parent component of this element
        Container parent = getParent();

        // traverse the parent hierarchy up to the first JComponent or cell renderer pane
        while ((parent != null) && !(parent instanceof JComponent) &&
            !(parent instanceof CellRendererPane))  {
          Rectangle bounds = parent.getBounds();
          dx += bounds.x;
          dy += bounds.y;

          parent = parent.getParent();
        }

        // The request is passed on only when that ancestor is a viewport; any other ancestor,
        // including a CellRendererPane, ends it silently.
        if ( parent instanceof JViewport ) {
          // The rectangle is moved into the viewport's coordinates for the call and then moved
          // back, because the caller's Rectangle object is changed in place.
          aRect.x += dx;
          aRect.y += dy;
          ((JComponent)parent).scrollRectToVisible(aRect);
          aRect.x -= dx;
          aRect.y -= dy;
        }
      }
    };
    textArea.setOpaque(false);
    textArea.setBorder(new EmptyBorder(0, 0, 0, 0));
    textArea.setForeground(uiConfig.getTextColor());
    textArea.setFont(uiConfig.getPlainTextFont());
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);
    // The width is the text drawn on a single line, so the line wrapping set above only takes
    // effect once the area is later given a narrower width.
    int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit()
      .getFontMetrics(textArea.getFont()), textArea.getText());
    textArea.setSize(textWidth, textArea.getPreferredSize().height);

    return textArea;
  }


  /**
   * Creates and returns a submenu "button" with the specified config parameters.
   *
   * @param prefix unused
   * @param label the text label to put on the button
   * @param action the action command of the button for tracking the actionPerformed event
   *
   * @return the submenu "button"
   */
  public static JButton createSmallSubMenuButton(String prefix, String label, String action) {
    // The prefix parameter is not used; the label is wrapped in a ValueString instead of being
    // looked up in a resource bundle.
    JButton aButton = new RolloverButton(new ValueString(label));
    aButton.setFont(uiConfig.getButtonFont());
    aButton.setOpaque(true);
    aButton.setFocusPainted(false);
    aButton.setActionCommand(action);
    aButton.setBackground(uiConfig.getControlBackgroundColor());
    aButton.setForeground(uiConfig.getTextColor());
    // Fixed width of 105 and a menu-configured height; the text is left aligned so stacked submenu
    // items line up.
    aButton.setSize(105,uiConfig.getMenuHeight());
    aButton.setHorizontalAlignment(SwingConstants.LEFT);

    return aButton;
  }


  /**
   * Creates and returns a submenu "button" with the specified config parameters.
   *
   * @param label The resource bundle string
   * @param action the action command of the button for tracking the actionPerformed event
   *
   * @return the submenu "button"
   */
  public static JButton createSmallSubMenuButton(ResourceBundleString label, String action) {
    JButton aButton = new RolloverButton(label);
    ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
    aButton.setOpaque(true);
    aButton.setFocusPainted(false);
    aButton.setActionCommand(action);
    aButton.setBackground(uiConfig.getControlBackgroundColor());
    aButton.setForeground(uiConfig.getTextColor());
    aButton.setSize(105,uiConfig.getMenuHeight());
    aButton.setHorizontalAlignment(SwingConstants.LEFT);

    return aButton;
  }


  public static JButton createRolloverButton(String label, int alignment) {
    return createRolloverButton(label, null, null, alignment);
  }


  public static JButton createRolloverButton(String label, String action, ActionListener al,
      int alignment) {
    JButton aButton = createRolloverButton(label, action, al);
    aButton.setHorizontalAlignment(alignment);
    return aButton;
  }


  /**
   * Creates a rollever button with the speficied label
   * @param label the text label to put on the button
   * @return the button
   */
  public static JButton createRolloverButton(String label) {
    return createRolloverButton(label, null, null);
  }


  public static JButton createRolloverButton(String label, String action, ActionListener al) {
    JButton aButton = new RolloverButton(label);
    aButton.setFont(uiConfig.getButtonFont());
    aButton.setSize(aButton.getPreferredSize());
    aButton.setHorizontalAlignment(SwingConstants.LEFT);
    aButton.setOpaque(true);
    aButton.setFocusPainted(false);

    if (action != null) {
      aButton.setActionCommand(action);
    }

    if (al != null) {
      aButton.addActionListener(al);
    }

    return aButton;
  }


  /**
   * Find the frame parent of the specified component.
   *
   * @param comp the component to search for a frame parent
   *
   * @return the frame parent
   */
  public static Frame getFrameParent(Container comp) {
    // search the hierarchy for the frame parent
    for (Container p = comp; p != null; p = p.getParent()) {
      if (p instanceof Frame) {
        return (Frame)p;
      }
    }

    return null;
  }


  /**
   * Find the scroller parent of the specified component.
   *
   * @param comp the component to search for a parent
   *
   * @return the scroller parent
   */
  public static JScrollPane getScrollPaneParent(JComponent comp) {
    // search the hierarchy for the scroller parent
    for (Container p = comp; p != null; p = p.getParent()) {
      if (p instanceof JScrollPane) {
        return (JScrollPane)p;
      }
    }

    return null;
  }


  /**
   * Find the viewport parent of the specified component.
   *
   * @param comp the component to search for a parent
   *
   * @return the viewport parent
   */
  public static JViewport getViewportParent(JComponent comp) {
    // search the hierarchy for the viewport parent
    for (Container p = comp; p != null; p = p.getParent()) {
      if (p instanceof JViewport) {
        return (JViewport)p;
      }
    }

    return null;
  }


  /**
   * Refresh the scroller's layout.
   *
   * @param scroller the scroller to refresh the layout on
   */
  public static void refreshLayout(JScrollPane scroller) {
    if (scroller != null) {
      // call do layout on the scroller, viewport, and view parts
      scroller.doLayout();
      // The viewport is laid out both before and after its view, so the viewport sees the view's
      // size after the view has laid itself out.
      scroller.getViewport().doLayout();
      // Throws NullPointerException if the viewport currently has no view.
      scroller.getViewport().getView().doLayout();
      scroller.getViewport().doLayout();
      scroller.revalidate();
      scroller.getVerticalScrollBar().repaint();
      scroller.getHorizontalScrollBar().repaint();
    }
  }


  /**
   * Create a check box with the proper color.
   *
   * @return the check box
   */
  public static JCheckBox createCheckBox() {
    JCheckBox checkBox = new JCheckBox();
    checkBox.setForeground(uiConfig.getTextColor());
    checkBox.setSize(checkBox.getPreferredSize());
    return checkBox;
  }


  /**
   * Create an empty text area.
   *
   * @return the text area
   */
  public static JTextArea createTextArea() {
    return createTextArea("");
  }


  /**
   * Create a text area with the specified text.
   *
   * @param text the text to populate the text area with
   *
   * @return the text area with the specified text
   */
  public static JTextArea createTextArea(String text) {
    JTextArea textArea = new BasicTextArea(text);
    
    // add the key listener in order to consume certain key events
    textArea.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // The event is consumed on key release only; key press and key typed events still reach
        // the component.
        consumeKeyEvent(e);
      }
    });
    
    return textArea;
  }


  /**
   * Helper function to consume alphabetical and navigation key events.
   * 
   * @param e the key event
   */
  public static void consumeKeyEvent(KeyEvent e) {
    if (e != null) {
      int keyCode = e.getKeyCode();
      boolean consume = false;
      
      // consume all 'alphabetical' keys
      if ((e.getKeyCode() >= KeyEvent.VK_A) && (e.getKeyCode() <= KeyEvent.VK_Z)) {
        consume = true;
      }
      // check other special keys
      else {
        switch (keyCode) {
          // consume page up/down, end, home and the arrow keys
          case KeyEvent.VK_PAGE_UP: case KeyEvent.VK_PAGE_DOWN: case KeyEvent.VK_END:
          case KeyEvent.VK_HOME: case KeyEvent.VK_LEFT: case KeyEvent.VK_UP:
          case KeyEvent.VK_RIGHT: case KeyEvent.VK_DOWN:
          {
            consume = true;
            break;
          }
        }
      }
      
      if (consume) {
        e.consume();
      }
    }
  }


 /**
  * Create a text field component.
  */
  public static JTextField createTextField() {
    return createTextField("");
  }
  
  
  /**
   * Create a text field component with the specified text.
   * 
   * @param text the text to populate the text field with
   * 
   * @return the text field component with the specified text
   */
  public static JTextField createTextField(String text) {
    JTextField textField = new JTextField(text);
    textField.setBackground(uiConfig.getControlBackgroundColor());
    textField.setForeground(uiConfig.getTextColor());
    textField.setFont(uiConfig.getPlainTextFont());
    textField.setBorder(BasicTextArea.NORMAL_BORDER);
    textField.setCaretColor(uiConfig.getTextColor());
    textField.setSelectionColor(uiConfig.getHighlightColor());
    textField.setSelectedTextColor(uiConfig.getBackgroundColor());
    
    // add the key listener in order to consume certain key events
    textField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        consumeKeyEvent(e);
      }
    });
    
    return textField;
  }


  /**
   * returns an empty list object with the standard formatting
   */
  public static JList createList() {
    return createList(new Vector());
  }


  public static JList createList(Collection pListItems) {
    return createList(pListItems, 5 ,ListSelectionModel.SINGLE_SELECTION);
  }


  public static JList createList(Collection pListItems, int pVisibleRowCount) {
    return createList(pListItems, pVisibleRowCount, ListSelectionModel.SINGLE_SELECTION);
  }


  public static JList createList(Collection pListItems, int pVisibleRowCount,
      int pListSelectionModel) {
    // A Vector is used directly; any other Collection is copied into a new Vector.
    JList list = new JList((pListItems instanceof Vector) ? (Vector)pListItems
        : new Vector(pListItems));
    list.setFont(uiConfig.getButtonFont());
    list.setForeground(uiConfig.getTextColor());
    list.setBackground(uiConfig.getBackgroundColor());
    list.setSelectionForeground(uiConfig.getHighlightColor());
    // The selection colours are the text and highlight colours swapped, which shows selected rows
    // in inverse video.
    list.setSelectionBackground(uiConfig.getTextColor());
    list.setVisible(true);
    list.setSelectionMode(pListSelectionModel);
    list.setVisibleRowCount(pVisibleRowCount);
    return list;
  }


  /**
   * creates a scrollpane for a passed in component with standard formatting and no horizontal
   * scrollbar
   */
  public static JScrollPane createScrollPane(Component pList) {
    return createScrollPane(pList, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }


  public static JScrollPane createScrollPane(Component pList, int pHorizScrollBarPolicy) {
    JScrollPane scrollPane = new JScrollPane(pList);
    scrollPane.setHorizontalScrollBarPolicy(pHorizScrollBarPolicy);
    scrollPane.setOpaque(true);
    scrollPane.getViewport().setOpaque(true);
    scrollPane.setBorder(new MatteBorder(1, 1, 1, 1, uiConfig.getControlBackgroundColor()));
    // The unit increment comes from the scroll speed setting, so mouse-wheel and arrow scrolling
    // follow that configuration.
    scrollPane.getVerticalScrollBar().setUnitIncrement(uiConfig.getScrollSpeedCoefficient());
    return scrollPane;
  }


  public static Border createUnderlineBorder() {
    return new MatteBorder(0, 0, 1, 0, uiConfig.getTextColor());
  }


  public static JComboBox createComboBox(String prefix) {
    return createComboBox(prefix, (Object[])null);
  }


  public static JComboBox createComboBox(String prefix, Collection options) {
    if (options != null) {
      return createComboBox(prefix, options.toArray());
    }
    return createComboBox(prefix);
  }


  public static JComboBox createComboBox(String prefix, Object[] options) {
    JComboBox comboBox;

    // An empty array is treated the same as null and produces an empty combo box.
    if (options != null && options.length != 0) {
      comboBox = new LocaleAwareJComboBox(prefix, options);
    }
    else {
      comboBox = new LocaleAwareJComboBox(prefix);
    }

    comboBox.setForeground(uiConfig.getTextColor());
    comboBox.setFont(uiConfig.getButtonFont());
    comboBox.setBorder(BasicTextArea.NORMAL_BORDER);

    comboBox.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          // Every key except Tab is consumed on release, so focus can still move by Tab while
          // other keys are blocked there.
          if (e.getKeyCode() != KeyEvent.VK_TAB) {
            e.consume();
          }
        }
      });

    return comboBox;
  }


  public Object put(Object key, Object value) {
    // Hashtable rejects null keys and values, so null pairs are ignored and return null instead of
    // throwing; as a result, an attribute can never be cleared by putting null.
    if (key != null && value != null) {
      return super.put(key,value);
    }

    return null;
  }


  public Font getFont(Object key) {
    Object value = get(key);

    // Each typed getter returns null both when the key is missing and when the stored value has a
    // different type.
    if(value instanceof Font) {
      return (Font)value;
    }

    return null;
  }


  public Color getColor(Object key)
  {
    Object value = get(key);
    if (value instanceof Color)
    {
      return (Color)value;
    }
    return null;
  }


  public Icon getIcon(Object key)
  {
    Object value = get(key);
    if (value instanceof Icon)
    {
      return (Icon)value;
    }
    return null;
  }


  public Border getBorder(Object key)
  {
    Object value = get(key);
    if (value instanceof Border)
    {
      return (Border)value;
    }
    return null;
  }


  public String getString(Object key)
  {
    Object value = get(key);
    if (value instanceof String)
    {
      return (String)value;
    }
    return null;
  }


  public Integer getInteger(Object key)
  {
    Object value = get(key);
    if (value instanceof Integer)
    {
      return (Integer)value;
    }
    return null;
  }


  public Insets getInsets(Object key)
  {
    Object value = get(key);
    if (value instanceof Insets)
    {
      return (Insets)value;
    }
    return null;
  }


  public Dimension getDimension(Object key)
  {
    Object value = get(key);
    if (value instanceof Dimension)
    {
      return (Dimension)value;
    }
    return null;
  }
}
