/*
 * Builds Swing components (image and rollover buttons, labels, text areas, fields, lists, scroll
 * panes, combo boxes) whose colors, fonts and sizes come from one shared UIConfiguration. The
 * class is also a Hashtable of attributes. getLabelAttribs fills it under the string key
 * constants, configureComponent reads it back through the typed getters, and createLabel(String,
 * SimpleComponent) joins the two. The image-button overloads chain down to two full versions, one
 * for ImageIcon and one for Icon. The remaining static helpers walk up the parent chain to find an
 * enclosing Frame, JScrollPane or JViewport, force a scroll pane to lay itself out again, clamp
 * window bounds, and consume key events.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.DefaultUIConfiguration;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.core.util.ValueString;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * The <code>SimpleComponent<code> provides a collection of helper functions
 * for instantiating some basic <code>javax.swing.JComponent</code> based
 * objects that have consistent colors, fonts, tooltips, etc. that we want all
 * of our components to have.
 */

public class SimpleComponent extends Hashtable
{
    /**
     * Shared instance, created when the class loads; no method shown here reads it.
     */
    protected static SimpleComponent anInstance = new SimpleComponent();

    /**
     * Hashtable keys for the attribute map; getLabelAttribs writes under these keys and
     * configureComponent and createLabel read them back, so a value stored under any other key is
     * ignored.
     */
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
    protected static String MINIMUM_SIZE = "MimimumSize";

    /**
     * Created once when the class loads and shared by every factory method, so all components
     * built here draw their colors, fonts, menu height and scroll increment from this one
     * configuration.
     */
    protected static UIConfiguration uiConfig = new DefaultUIConfiguration();


    /**
     * Both alignments are always boxed and stored; every other argument that is null is dropped
     * silently by the overridden put, so configureComponent leaves that property of the component
     * unchanged.
     */
    public static SimpleComponent getLabelAttribs(int hAlign, int vAlign,
        Color fColor, Color bColor, Font font, Border border,
        String toolTip, Dimension size, Dimension prefSize, Dimension minSize,
        Dimension maxSize)
    {
        SimpleComponent labelAtts = new SimpleComponent();

        labelAtts.put(HORIZONTAL_ALIGNMENT, new Integer(hAlign));
        labelAtts.put(VERTICAL_ALIGNMENT, new Integer(vAlign));
        labelAtts.put(FOREGROUND_COLOR, fColor);
        labelAtts.put(BACKGROUND_COLOR, bColor);
        labelAtts.put(FONT, font);
        labelAtts.put(BORDER, border);
        labelAtts.put(TOOL_TIP_TEXT, toolTip);
        labelAtts.put(SIZE, size);
        labelAtts.put(PREFERRED_SIZE, prefSize);
        labelAtts.put(MAXIMUM_SIZE, maxSize);
        labelAtts.put(MINIMUM_SIZE, minSize);

        return labelAtts;
    }


    /**
     * Gives the area inside the container's insets in its own coordinates; for a 200x100 container
     * with insets of 5 on every side the result is (5, 5, 190, 90).
     */
    public static java.awt.Rectangle getInnerBounds(java.awt.Container c)
    {
        Insets insets = c.getInsets();

        return new java.awt.Rectangle(insets.left, insets.top,
                c.getWidth() - insets.left - insets.right,
                c.getHeight() - insets.top - insets.bottom);
    }


    /**
     * Shared code to adjust the <em>bounds</em> of a window to make sure it
     * has at least the minimum size and, if resized, is visible.
     *
     * @param bounds java.awt.Rectangle Bounds which should be modified.
     * @param minSize java.awt.Dimension The minimum size the window may be.
     *
     * @return boolean <em>true</em> if the resulting bounds for the window
     *         were different and <em>false</em> if the original values were
     *         within the limits.
     */
    public static boolean adjustWindowBounds(java.awt.Rectangle bounds,
            java.awt.Dimension minSize)
    {
        // Grows bounds in place up to minSize and moves it back onto the screen only if it grew.
        // Example: bounds (900, 0, 300, 200), minSize 400x300 and a 1024x768 screen give width 400
        // and height 300; 900 + 400 > 1024, so x becomes 624, while y stays 0 because 0 + 300
        // fits.
        boolean hasChanged = false;

        if (bounds != null)
        {
            if (minSize != null)
            {
                // Check minimum
                if (bounds.width < minSize.width)
                {
                    bounds.width = minSize.width;
                    hasChanged = true;
                }

                if (bounds.height < minSize.height)
                {
                    bounds.height = minSize.height;
                    hasChanged = true;
                }
            }

            if (hasChanged)
            {
                // Check we are visible on the current screen
                java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // Moves the window left or up just far enough for its right or bottom edge to meet
                // the screen edge; its width and height are left as they are.
                if ((bounds.x + bounds.width) > screen.width)
                {
                    bounds.x = screen.width - bounds.width;
                    hasChanged = true;
                }

                if ((bounds.y + bounds.height) > screen.height)
                {
                    bounds.y = screen.height - bounds.height;
                    hasChanged = true;
                }
            }
        }

        return hasChanged;
    }


    /**
     * Shortest ImageIcon form; it passes null listeners, and the next overload then passes a null
     * tooltip. Because ImageIcon is the more specific type, these calls stay in the ImageIcon
     * chain and do not reach the Icon versions.
     */
    public static JButton createImageButton(String name, ImageIcon rest,
            ImageIcon rollover, ImageIcon pressed, String actionCommand)
    {
        return SimpleComponent.createImageButton(name, rest, rollover,
                pressed, actionCommand, null, null);
    } // end createImageButton()

    public static JButton createImageButton(String name, ImageIcon rest,
            ImageIcon rollover, ImageIcon pressed, String actionCommand,
            MouseListener mouseListener, ActionListener actionListener)
    {
        return SimpleComponent.createImageButton(name, rest, rollover,
                pressed, actionCommand, null, mouseListener, actionListener);
    }

    public static JButton createImageButton(String name, ImageIcon rest,
            ImageIcon rollover, ImageIcon pressed, String actionCommand,
            String tipText, MouseListener mouseListener,
            ActionListener actionListener)
    {
        // The rest icon goes to the constructor as the normal icon and is reused as the disabled
        // icon, so a disabled button looks the same as one at rest. No background color is set in
        // this version.
        JButton button = new LocaleAwareJButton(name, rest);

        if (rest != null)
            button.setDisabledIcon(rest);
        if (rollover != null)
            button.setRolloverIcon(rollover);
        if (pressed != null)
            button.setPressedIcon(pressed);

        // No border, no margin, no focus ring and no filled content area, so only the icon images
        // are painted and they swap on rollover and press.
        button.setRolloverEnabled(true);
        button.setFocusPainted(false);
        button.setMargin(new java.awt.Insets(0,0,0,0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        if (tipText != null)
            button.setToolTipText(tipText);

        if (mouseListener != null)
            button.addMouseListener(mouseListener);

        button.setActionCommand(actionCommand);

        if (actionListener != null)
            button.addActionListener(actionListener);

        // The button is sized to the rest icon, for example 24x16 for a 24x16 icon, so rest must
        // not be null here.
        button.setSize(rest.getIconWidth(), rest.getIconHeight());

        return button;
    }

    /**
     * Icon form with no listeners; it passes through the seven- and eight-argument Icon overloads
     * to the full Icon version.
     */
    public static JButton createImageButton(String name, Icon rest,
            Icon rollover, Icon pressed, String actionCommand)
    {
        return SimpleComponent.createImageButton(name, rest, rollover,
                pressed, actionCommand, null, null);
    } // end createImageButton()


    /**
     * The only short form that takes its own disabled icon; tooltip and listeners are passed as
     * null.
     */
    public static JButton createImageButton(String name, Icon rest,
        Icon rollover, Icon pressed, Icon disabled, String actionCommand)
    {
        return SimpleComponent.createImageButton(name, rest, rollover,
            pressed, disabled, actionCommand, null, null, null);
    }

    public static JButton createImageButton(String name, Icon rest,
            Icon rollover, Icon pressed, String actionCommand,
            MouseListener mouseListener, ActionListener actionListener)
    {
        return SimpleComponent.createImageButton(name, rest, rollover,
            pressed, actionCommand, null,
            mouseListener, actionListener);
    }

    public static JButton createImageButton(String name, Icon rest,
            Icon rollover, Icon pressed, String actionCommand,
            String tipText, MouseListener mouseListener,
            ActionListener actionListener)
    {
        // The rest icon is passed again as the disabled icon, like the ImageIcon chain does.
        return SimpleComponent.createImageButton(name,
            rest, rollover, pressed, rest, actionCommand, tipText,
            mouseListener, actionListener);
    }


    public static JButton createImageButton(String name, Icon rest,
            Icon rollover, Icon pressed, Icon disabled,
            String actionCommand, String tipText,
            MouseListener mouseListener,
            ActionListener actionListener)
    {
        // Full Icon version. Unlike the ImageIcon version it sets the icons after construction,
        // only those that are not null, and it also sets the control background color.
        JButton button = new LocaleAwareJButton(name);

        if (rest != null)
            button.setIcon(rest);
        if (rollover != null)
            button.setRolloverIcon(rollover);
        if (pressed != null)
            button.setPressedIcon(pressed);
        if (disabled != null)
            button.setDisabledIcon(disabled);
        button.setRolloverEnabled(true);
        button.setBackground(uiConfig.getControlBackgroundColor());
        button.setFocusPainted(false);
        button.setMargin(new java.awt.Insets(0,0,0,0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        if (tipText != null)
            button.setToolTipText(tipText);

        if (mouseListener != null)
            button.addMouseListener(mouseListener);

        button.setActionCommand(actionCommand);

        if (actionListener != null)
            button.addActionListener(actionListener);

        // Size comes from the rest icon, so rest must be non-null even though the setIcon call
        // above checks it for null.
        button.setSize(rest.getIconWidth(), rest.getIconHeight());

        return button;
    }

    /**
     * Applies the shared attributes first and then the two alignment Integers, which
     * configureComponent does not handle. props must not be null here, because it is read directly
     * for the alignments.
     */
    public static JLabel createLabel(String name, SimpleComponent props)
    {
        JLabel label = new JLabel(name);
        SimpleComponent.configureComponent(label, props);
        Integer i;
        if ((i = props.getInteger(HORIZONTAL_ALIGNMENT)) != null)
            label.setHorizontalAlignment(i.intValue());
        if ((i = props.getInteger(VERTICAL_ALIGNMENT)) != null)
            label.setVerticalAlignment(i.intValue());
        return label;
    }

    /**
     * Empty text, left-aligned, going through createLabel(String, int) with the configured text
     * color and plain font.
     */
    public static JLabel createLabel()
    {
        return createLabel("");
    }

    public static JLabel createLabel(String text)
    {
        return createLabel(text, SwingUtilities.LEFT);
    }

    public static JLabel createLabel(String text, int alignmentConstant)
    {
        JLabel rtnLabel = new JLabel(text);
        rtnLabel.setForeground(uiConfig.getTextColor());
        rtnLabel.setFont(uiConfig.getPlainTextFont());
        rtnLabel.setHorizontalAlignment(alignmentConstant);
        rtnLabel.setVerticalAlignment(SwingUtilities.CENTER);
        // Sizing comes after the font and text are set, so the preferred size used here reflects
        // them.
        rtnLabel.setSize(rtnLabel.getPreferredSize());
        return rtnLabel;
    }

    /**
     * Copies each attribute that is present and of the right type onto the component; a missing
     * key or a value of another type leaves that property untouched. Returns the same component,
     * and does nothing if either argument is null.
     */
    protected static JComponent configureComponent(JComponent jComp,
                                                   SimpleComponent props)
    {
        if (jComp != null && props != null)
        {
            Font font;
            Color fgColor;
            Color bgColor;
            Border border;
            String toolTipText;
            Dimension size;
            Dimension prefSize;
            Dimension maxSize;
            Dimension minSize;

            // Each typed getter returns null both for an absent key and for a value of the wrong
            // class, so one test covers both cases.
            if ((font = props.getFont(FONT)) != null)
                jComp.setFont(font);
            if ((fgColor = props.getColor(FOREGROUND_COLOR)) != null)
                jComp.setForeground(fgColor);
            if ((bgColor = props.getColor(BACKGROUND_COLOR)) != null)
                jComp.setBackground(bgColor);
            if ((border = props.getBorder(BORDER)) != null)
                jComp.setBorder(border);
            if ((toolTipText = props.getString(TOOL_TIP_TEXT)) != null)
                jComp.setToolTipText(toolTipText);
            if ((size = props.getDimension(SIZE)) != null)
                jComp.setSize(size);
            if ((prefSize = props.getDimension(PREFERRED_SIZE)) != null)
                jComp.setPreferredSize(prefSize);
            if ((maxSize = props.getDimension(MAXIMUM_SIZE)) != null)
                jComp.setMaximumSize(maxSize);
            if ((minSize = props.getDimension(MINIMUM_SIZE)) != null)
                jComp.setMinimumSize(minSize);
        }
        return jComp;
    }

    /**
     * Builds a read-only, transparent, borderless, word-wrapping text area that looks like a
     * label, with overrides for painting and scrolling.
     */
    public static JTextArea createTextAreaLabel(String text)
    {
        // Using an anonymous class override method...
        JTextArea returnMe = new JTextArea(text)
        {
            // Any Exception or Error thrown while painting is logged rather than passed up. The
            // code then tries to lay out the enclosing scroll pane again, and any failure during
            // that attempt is swallowed.
            protected void paintComponent(java.awt.Graphics g)
            {
                try
                {
                    super.paintComponent(g);
                }
                catch (Exception e)
                {
                    CoreUtilities.logException("Exception in " +
                        "paintComponent():", e);

                    try
                    {
                        // getScrollPaneParent returns null when there is no enclosing scroll pane,
                        // and refreshLayout then does nothing.
                        refreshLayout(getScrollPaneParent(this));
                    }
                    catch (Exception ex) {}
                    catch (Error er) {}
                }
                catch (Error error)
                {
                    CoreUtilities.logException("Error in " +
                        "paintComponent():", error);

                    try
                    {
                        refreshLayout(getScrollPaneParent(this));
                    }
                    catch (Exception ex) {}
                    catch (Error er) {}
                }
            }

            // Scrolls only through a viewport found directly, or through ancestors that are not
            // JComponents, and it does not pass the request on to ordinary Swing parents.
            public void scrollRectToVisible(java.awt.Rectangle aRect)
            {
                int dx = getX();
                int dy = getY();

                java.awt.Container parent = getParent();

                // Adds up the offsets of ancestors that are not JComponents, stopping at the first
                // JComponent or CellRendererPane. Example: a text area at (10, 20) inside a plain
                // container at (5, 5) gives dx = 15 and dy = 25 when the viewport is reached.
                while (parent != null)
                {
                    if (parent instanceof JComponent ||
                            parent instanceof javax.swing.CellRendererPane)
                        break;

                    java.awt.Rectangle r = parent.getBounds();
                    dx += r.x;
                    dy += r.y;
                    parent = parent.getParent();
                }

                // Only a JViewport ancestor is asked to scroll; if the walk stops at any other
                // JComponent, or runs off the top of the tree, the request is dropped.
                if (parent instanceof JViewport)
                {
                    aRect.x = aRect.x + dx;
                    aRect.y = aRect.y + dy;
                    ((JComponent)parent).scrollRectToVisible(aRect);
                    // The caller's rectangle was changed in place for the viewport call, so its
                    // original coordinates are put back before returning.
                    aRect.x = aRect.x - dx;
                    aRect.y = aRect.y - dy;
                }
            } // end scrollRectToVisible()
         };

        returnMe.setOpaque(false);
        returnMe.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 0));
        returnMe.setForeground(uiConfig.getTextColor());
        returnMe.setFont(uiConfig.getPlainTextFont());
        returnMe.setLineWrap(true);
        returnMe.setWrapStyleWord(true);
        returnMe.setEditable(false);
        // Width is the text measured on a single line with no wrapping; height is the preferred
        // height for that text, so a long text gives a wide area of one line until a layout
        // resizes it.
        int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(returnMe.getFont()), returnMe.getText());
        returnMe.setSize(textWidth, returnMe.getPreferredSize().height);

        return returnMe;
    }

    /**
     * Fixed width of 105 with the configured menu height. The label text is wrapped in a
     * ValueString for the RolloverButton constructor.
     */
    public static JButton createSmallSubMenuButton(String buttonText,
            String labelText, String actionCommand)
    {
        JButton returnMe = new RolloverButton(new ValueString(labelText));
        returnMe.setFont(uiConfig.getButtonFont());
        returnMe.setOpaque(true);
        returnMe.setFocusPainted(false);
        returnMe.setActionCommand(actionCommand);
        returnMe.setBackground(uiConfig.getControlBackgroundColor());
        returnMe.setForeground(uiConfig.getTextColor());
        returnMe.setSize(105, uiConfig.getMenuHeight());
        returnMe.setHorizontalAlignment(SwingUtilities.LEFT);
        return returnMe;
    }

    public static JButton createSmallSubMenuButton(ResourceBundleString label,
        String actionCommand)
    {
        // The font is set by passing a key string to LocaleAwareJButton's String setter, which
        // needs the RolloverButton to be a LocaleAwareJButton for the cast to succeed.
        JButton returnMe = new RolloverButton(label);
        ((LocaleAwareJButton)returnMe).setFont("D_BUTTON_FONT");
        returnMe.setOpaque(true);
        returnMe.setFocusPainted(false);
        returnMe.setActionCommand(actionCommand);
        returnMe.setBackground(uiConfig.getControlBackgroundColor());
        returnMe.setForeground(uiConfig.getTextColor());
        returnMe.setSize(105, uiConfig.getMenuHeight());
        returnMe.setHorizontalAlignment(SwingUtilities.LEFT);
        return returnMe;
    }

    /**
     * Chains through the four-argument form with no action command and no listener; the given
     * alignment then replaces the LEFT alignment that the three-argument form sets.
     */
    public static JButton createRolloverButton(String label, int alignment)
    {
        return createRolloverButton(label, null, null, alignment);
    }

    public static JButton createRolloverButton(String label,
        String actionCommand, ActionListener listener, int alignment)
    {
        JButton returnMe = createRolloverButton(label, actionCommand, listener);
        returnMe.setHorizontalAlignment(alignment);
        return returnMe;
    }

    public static JButton createRolloverButton(String label)
    {
        return createRolloverButton(label, null, null);
    }

    /**
     * Creates a small button with a solid background that changes color when
     * the user mouses over it.
     *
     * @param label String The text label to show on the button face.
     * @param actionCommand String The label to use for the button's action
     *        command when a press event occurs.
     * @param listener java.awt.event.ActionListener An optional listener to
     *        add as an action listener for this button.
     *
     * @return JButton A fully customized <code>JButton</code>.
     */
    public static JButton createRolloverButton(String label,
        String actionCommand, ActionListener listener)
    {
        // The size is taken from the preferred size right after the font is set, so it covers the
        // label in the button font.
        JButton returnMe = new RolloverButton(label);
        returnMe.setFont(uiConfig.getButtonFont());
        returnMe.setSize(returnMe.getPreferredSize());
        returnMe.setHorizontalAlignment(SwingUtilities.LEFT);
        returnMe.setOpaque(true);
        returnMe.setFocusPainted(false);
        // When no action command is given, the button keeps the one JButton itself provides.
        if (actionCommand != null)
            returnMe.setActionCommand(actionCommand);
        if (listener != null)
            returnMe.addActionListener(listener);
        return returnMe;
    }

    /**
     * Starts with c itself and follows getParent until a Frame is found; returns null if there is
     * none.
     */
    public static Frame getFrameParent(Container c)
    {
        Container it = c;

        while (it != null)
        {
            if (it instanceof Frame)
                return (Frame)it;

            it = it.getParent();
        }

        return null;
    }

    /**
     * Like getFrameParent, but the component itself counts and the first JScrollPane above it is
     * returned, or null.
     */
    public static JScrollPane getScrollPaneParent(JComponent jc)
    {
        Container it = jc;

        while (it != null)
        {
            if (it instanceof JScrollPane)
                return (JScrollPane)it;

            it = it.getParent();
        }

        return null;
    }

    /**
     * Same walk as getScrollPaneParent, stopping at the first JViewport instead.
     */
    public static JViewport getViewportParent(JComponent jc)
    {
        Container it = jc;

        while (it != null)
        {
            if (it instanceof JViewport)
                return (JViewport)it;

            it = it.getParent();
        }

        return null;
    }

    /**
     * Lays out the pane, then the viewport, then the view, and then the viewport once more so it
     * picks up any size the view settled on. It then revalidates and repaints both scroll bars.
     * The view must be set, because getView() is dereferenced.
     */
    public static void refreshLayout(JScrollPane scroll)
    {
        // Force a full re-layout and repaint of the scroll pane and its view
        if (scroll != null)
        {
            scroll.doLayout();
            scroll.getViewport().doLayout();
            scroll.getViewport().getView().doLayout();
            scroll.getViewport().doLayout();
            scroll.revalidate();

            scroll.getVerticalScrollBar().repaint();
            scroll.getHorizontalScrollBar().repaint();
        }
    }

    /**
     * Only the text color is configured; the size is fixed to the preferred size at creation.
     */
    public static JCheckBox createCheckBox()
    {
        JCheckBox returnMe = new JCheckBox();
        returnMe.setForeground(uiConfig.getTextColor());
        returnMe.setSize(returnMe.getPreferredSize());
        return returnMe;
    }

    public static JTextArea createTextArea()
    {
        return SimpleComponent.createTextArea("");
    }


    public static JTextArea createTextArea(String text)
    {
        // BasicTextArea gives the styling; the listener below applies consumeKeyEvent to each key
        // release.
        JTextArea returnMe = new BasicTextArea(text);
        returnMe.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent keyEvent)
            {
                SimpleComponent.consumeKeyEvent(keyEvent);
            }
        });
        return returnMe;
    }

    /**
     * Consumes key-released events for the letters A to Z and for the paging, Home, End and arrow
     * keys; every other key, digits and Tab included, is left alone. A null event is ignored.
     */
    public static void consumeKeyEvent(KeyEvent keyEvent)
    {
        if (keyEvent != null)
        {
            boolean doit = false;
            int which = keyEvent.getKeyCode();
            // The letter check uses the contiguous range of virtual key codes from VK_A to VK_Z.
            if (keyEvent.getKeyCode() >= KeyEvent.VK_A &&
                    keyEvent.getKeyCode() <= KeyEvent.VK_Z)
            {
                doit = true;
            }
            else
            {
                switch (which)
                {
                    // Disable PgUp, PgDn, Home, End and Arrow keys
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_DOWN:
                        doit = true;
                    break;
                }
            }

            if (doit == true)
                keyEvent.consume();
        }
    }

    public static JTextField createTextField()
    {
        return SimpleComponent.createTextField("");
    }

    /**
     * Uses the control background, the text color for text and caret, and the highlight color for
     * selections with the background color as selected text, so selected text appears in reverse
     * colors.
     */
    public static JTextField createTextField(String val)
    {
        JTextField returnMe = new JTextField(val);
        returnMe.setBackground(uiConfig.getControlBackgroundColor());
        returnMe.setForeground(uiConfig.getTextColor());
        returnMe.setFont(uiConfig.getPlainTextFont());
        // Shares the normal border used by BasicTextArea so that fields and text areas match.
        returnMe.setBorder(BasicTextArea.NORMAL_BORDER);
        returnMe.setCaretColor(uiConfig.getTextColor());
        returnMe.setSelectionColor(uiConfig.getHighlightColor());
        returnMe.setSelectedTextColor(uiConfig.getBackgroundColor());
        returnMe.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent keyEvent)
            {
                SimpleComponent.consumeKeyEvent(keyEvent);
            }
        });
        return returnMe;
    }

    /**
     * An empty Vector is passed, so no collection has to be copied; the defaults are 5 visible
     * rows and single selection.
     */
    public static JList createList()
    {
         return SimpleComponent.createList(new Vector());
    }


    /**
     * Defaults to 5 visible rows and single selection.
     */
    public static JList createList(Collection values)
    {
         return SimpleComponent.createList(values, 5, ListSelectionModel.SINGLE_SELECTION);
    }


    public static JList createList(Collection values, int numVisibleRows)
    {
        return SimpleComponent.createList(values, numVisibleRows, ListSelectionModel.SINGLE_SELECTION);
    }


    /**
     * A Vector is passed to JList as it is; any other collection is copied into a new Vector. The
     * selection colors are the normal text and highlight colors swapped.
     */
    public static JList createList(Collection values, int numVisibleRows, int selectionMode)
    {
        JList pnlList = new JList((values instanceof Vector) ? (Vector<?>)values : new Vector(values));

        pnlList.setFont(uiConfig.getButtonFont());
        pnlList.setForeground(uiConfig.getTextColor());
        pnlList.setBackground(uiConfig.getBackgroundColor());
        pnlList.setSelectionForeground(uiConfig.getHighlightColor());
        pnlList.setSelectionBackground(uiConfig.getTextColor());
        pnlList.setVisible(true);
        pnlList.setSelectionMode(selectionMode);
        // numVisibleRows only sets the preferred viewport height when the list is placed in a
        // scroll pane.
        pnlList.setVisibleRowCount(numVisibleRows);

        return pnlList;
    }


    /**
     * Default policy: no horizontal scroll bar, so wide content is clipped or wrapped by the view.
     */
    public static JScrollPane createScrollPane(java.awt.Component c)
    {
        return SimpleComponent.createScrollPane(c, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }


    public static JScrollPane createScrollPane(java.awt.Component c, int horizontalScrollBarPolicy)
    {
        JScrollPane pnlScroll = new JScrollPane(c);

        pnlScroll.setHorizontalScrollBarPolicy(horizontalScrollBarPolicy);

        pnlScroll.setOpaque(true);
        pnlScroll.getViewport().setOpaque(true);

        // A one-pixel line in the control background color replaces the default border, and the
        // wheel and arrow step uses the configured scroll speed.
        pnlScroll.setBorder(new javax.swing.border.MatteBorder(
                1, 1, 1, 1, uiConfig.getControlBackgroundColor()));
        pnlScroll.getVerticalScrollBar().setUnitIncrement(uiConfig.getScrollSpeedCoefficient());
        return pnlScroll;
    }


    /**
     * A one-pixel line along the bottom edge only, in the text color.
     */
    public static javax.swing.border.Border createUnderlineBorder()
    {
        return new MatteBorder(0, 0, 1, 0, uiConfig.getTextColor());
    }


    /**
     * The cast picks the Object[] overload; a null array leads to the combo box constructor that
     * takes only the name.
     */
    public static JComboBox createComboBox(String name)
    {
        return createComboBox(name, (Object[])null);
    }

    /**
     * A null collection falls back to the name-only form; otherwise it is converted to an array.
     */
    public static JComboBox createComboBox(String name, Collection values)
    {
        if (values != null)
            return createComboBox(name, values.toArray());
        return createComboBox(name);
    }


    public static JComboBox createComboBox(String name, Object[] values)
    {
        JComboBox rtnBox;

        // Both a null array and an empty array lead to the constructor that takes only the name.
        if (values != null && values.length != 0)
            rtnBox = new LocaleAwareJComboBox(name, values);
        else
            rtnBox = new LocaleAwareJComboBox(name);

        rtnBox.setForeground(uiConfig.getTextColor());
        rtnBox.setFont(uiConfig.getButtonFont());
        rtnBox.setBorder(BasicTextArea.NORMAL_BORDER);
        // Consumes every key release except Tab, so Tab focus traversal is left alone.
        rtnBox.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent keyEvent)
            {
                if(keyEvent.getKeyCode() != KeyEvent.VK_TAB)
                    keyEvent.consume();
            }
        });
        return rtnBox;
    }

    /**
     * Hashtable itself rejects null keys and values with an exception. Here such pairs are ignored
     * and null is returned, so a null can never remove or replace an existing entry; this is what
     * lets getLabelAttribs pass null arguments through.
     */
    public Object put (Object key, Object value)
    {
        if(key != null && value != null)
        {
            return super.put(key, value);
        }
        else
        {
            return null;
        }

    }

    /**
     * Each typed getter does one lookup and returns the value only if it is an instance of the
     * requested type, otherwise null, so a mistyped entry reads as absent.
     */
    public Font getFont(Object key)
    {
    	Object value = get(key);
        if(value instanceof Font)
            return (Font)value;
        return null;
	}

    public Color getColor(Object key)
	{
    	Object value = get(key);
        if(value instanceof Color)
            return (Color)value;
        return null;
	}

    /**
     * Not used by configureComponent; it serves callers that store icons in the map themselves.
     */
    public Icon getIcon(Object key)
    {
        Object value = get(key);
        if(value instanceof Icon)
        {
            return (Icon)value;
        }
        return null;
    }

    public Border getBorder(Object key)
	{
    	Object value = get(key);
        if(value instanceof Border)
            return (Border)value;
        return null;
	}

    public String getString(Object key)
    {
        Object value = get(key);
        if(value instanceof String)
            return (String)value;
        return null;
    }

    /**
     * createLabel reads the alignments through this getter, which works because getLabelAttribs
     * boxes them as Integer.
     */
    public Integer getInteger(Object key)
    {
        Object value = get(key);
        if(value instanceof Integer)
            return (Integer)value;
        return null;
    }

    public Insets getInsets(Object key)
    {
        Object value = get(key);
        if(value instanceof Insets)
            return (Insets)value;
        return null;
    }

    /**
     * Serves the four size keys; SIZE, PREFERRED_SIZE, MAXIMUM_SIZE and MINIMUM_SIZE each need a
     * Dimension to take effect.
     */
    public Dimension getDimension(Object key)
    {
        Object value = get(key);
        if(value instanceof Dimension)
            return (Dimension)value;
        return null;
    }


}
