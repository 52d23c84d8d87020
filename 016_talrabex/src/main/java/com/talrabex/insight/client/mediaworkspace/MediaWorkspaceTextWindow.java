package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentListener;

/**
 * The MediaWorkspaceTextWindow is a desktop pane palette frame
 * which contains an Image Workspace annotation.
 *
 */
public class MediaWorkspaceTextWindow extends MediaWorkspacePaletteWindow implements KeyListener, ActionListener
{

    /**
     * Unique Image Workspace Text Window command string.
     *
     */
    public static final String CLOSE_TEXT_WINDOW_COMMAND = "text-window-close";

    /**
     * Minimum text window width.
     *
     */
    public static final int MINIMUM_WIDTH = 150;

    /**
     * Minimum text window height.
     *
     */
    public static final int MINIMUM_HEIGHT = 110;

    /**
     * Maximum text window width.
     *
     */
    public static final int MAXIMUM_WIDTH = 750;

    /**
     * Maximum text window height.
     *
     */
    public static final int MAXIMUM_HEIGHT = 550;

    /**
     *  Passive Text Resize Control icon.
     *
     */
    public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-text-window-size-control-icon.gif");

    /**
     *  Rollover Text Resize Control icon.
     *
     */
    public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-text-window-size-control-icon.gif");

    /**
     *  Passive Generic Close icon.
     *
     */
    public static final ImageIcon PASSIVE_CLOSE = CoreUtilities.getIcon("images/passive-text-window-close-icon.gif");

    /**
     *  Rollover Generic Close icon.
     *
     */
    public static final ImageIcon ROLLOVER_CLOSE = CoreUtilities.getIcon("images/rollover-text-window-close-icon.gif");

    /**
    * Reference to on screen UI representation of the Image Workspace object.
    *
    */
    protected MediaWorkspace mediaWorkspace;

    /**
    * Reference to the main Image Collection Browser status bar.
    *
    */
    protected StatusBar statusBar;

    /**
     * List of listeners to alert of text window specific events.
     *
     */
    protected Vector listeners = new Vector();

    /**
     * Text entry scroller.
     *
     */
    protected JScrollPane textScroller = new JScrollPane();

    /**
     * Current annotation text.
     *
     */
    protected String text = null;

    /**
     * Current annotation font.
     *
     */
    protected Font font = null;

    /**
     * Current annotation color.
     *
     */
    protected Color color = null;

    /**
     * Current text window size.
     *
     */
    protected Dimension size = null;

    /**
     * Text entry and display box for the window.
     *
     */
    protected JTextArea textBox = null;

    /**
     * The reference to the bottom bar panel.
     *
     */
    protected JPanel bottomBar;

    /**
     * The reference to the left bar panel.
     *
     */
    protected JPanel leftBar;

    /**
     * The reference to the right bar panel.
     *
     */
    protected JPanel rightBar;

    /**
     * The reference to the size control label.
     *
     */
    protected JLabel sizeControl;

    /**
     * The current passive icon for the size control.
     *
     */
    protected ImageIcon passiveSizeControlIcon = PASSIVE_SIZE_CONTROL;

    /**
     * The current rollover icon for the size control.
     *
     */
    protected ImageIcon rolloverSizeControlIcon = ROLLOVER_SIZE_CONTROL;

    /**
     * The current passive icon for the close button.
     *
     */
    protected ImageIcon passiveCloseIcon = PASSIVE_CLOSE;

    /**
     * The current rollover icon for the close button.
     *
     */
    protected ImageIcon rolloverCloseIcon = ROLLOVER_CLOSE;

    /**
     * The generic close button.
     *
     */
    protected JButton closeButton = createImageButton(passiveCloseIcon, rolloverCloseIcon, rolloverCloseIcon, CLOSE_TEXT_WINDOW_COMMAND, this);

    /**
     * Annotation editor (on or off?).
     *
     */
    protected boolean editMode = false;

    /**
     * Last position within text window on mouse press.
     *
     */
    protected int startX;

    /**
     * Last position within text window on mouse press.
     *
     */
    protected int startY;

    /**
     * Is the window in the process of resizing.
     *
     */
    protected boolean resizing = false;


    /**
     * Construct a Media Workspace Text Window.
     *
     * @param _mediaWorkspace      Reference to the holder Media Workspace UI object.
     */
    public MediaWorkspaceTextWindow(MediaWorkspace _mediaWorkspace)
    {
        this(
            _mediaWorkspace,
            "",
            CollectionConfiguration.STORY_FONT,
            CollectionConfiguration.RULE_COLOR,
            new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT),
            true
        );
    }

    /**
     * Construct a Media Workspace Text Window.
     *
     * @param _mediaWorkspace   Reference to the holder Media Workspace UI object.
     * @param _text             The text to display.
     * @param _font             The font of the text to display.
     * @param _color            The color of the text to display.
     * @param _size             The size of the window to display.
     * @param _edit             Is the text editable or not.
     */
    public MediaWorkspaceTextWindow(MediaWorkspace _mediaWorkspace, String _text, Font _font, Color _color, Dimension _size, boolean _edit)
    {
        // The palette window lives on the workspace's desktop; the workspace must already have one
        // when this is built.
        super(_mediaWorkspace.getDesktop());

        this.mediaWorkspace = _mediaWorkspace;
        this.statusBar = _mediaWorkspace.getStatusBar();
        this.text = _text;
        this.font = _font;
        this.color = _color;
        this.editMode = _edit;

        CaptionListener cl;

        // set status caption on the control grip
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Move the text window.");

        // The grip shows no title text; it serves only as a drag handle with a status caption.
        controlGrip.setText("");
        controlGrip.addMouseListener(cl);

        closeButton.setOpaque(true);

        // set status caption on the close button
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_CLOSE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Close the text window.");

        closeButton.addMouseListener(cl);

        textBox =new FocusableTextArea(_text);
        textBox.setLineWrap(true);
        textBox.setWrapStyleWord(true);
        // This call's return value is discarded, so it has no effect on focus handling.
        textBox.isManagingFocus();
        textBox.setOpaque(false);
        // Key releases from the text box are consumed in keyReleased so they do not reach other
        // handlers.
        textBox.addKeyListener(this);
        textBox.addMouseListener(this);
        textScroller.setViewportView(textBox);
        textBox.setEditable(editMode);

        textScroller.setBorder(new EmptyBorder(2, 4, 2, 4));
        // Both scrollbars are disabled; with word wrapping, overflowing text is clipped instead of
        // scrolled, and the window size is the only way to reveal more.
        textScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        textScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textScroller.setOpaque(false);
        textScroller.getViewport().setOpaque(false);

        sizeControl = new JLabel(passiveSizeControlIcon);
        // The size control keeps its icon's preferred size, and doLayout uses its width and height
        // to size the bottom bar.
        sizeControl.setSize(sizeControl.getPreferredSize());
        sizeControl.setOpaque(true);
        sizeControl.addMouseListener(this);
        sizeControl.addMouseMotionListener(this);

        // set status caption on the size control
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_RESIZE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Resize the text window.");

        sizeControl.addMouseListener(cl);

        // set status caption on the left wall
        leftBar = new NoLayoutPanel();
        leftBar.setOpaque(true);
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Move the text window.");

        leftBar.addMouseListener(cl);
        // Each side bar and the bottom bar both carry a status caption and act as drag handles
        // through this window's mouse handlers.
        leftBar.addMouseListener(this);
        leftBar.addMouseMotionListener(this);

        // set status caption on the right wall
        rightBar = new NoLayoutPanel();
        rightBar.setOpaque(true);
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Move the text window.");

        rightBar.addMouseListener(cl);
        rightBar.addMouseListener(this);
        rightBar.addMouseMotionListener(this);

        // set status caption on the bottom
        bottomBar = new NoLayoutPanel();
        bottomBar.setOpaque(true);
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else
            cl = new CaptionListener(statusBar, "Move the text window.");

        bottomBar.addMouseListener(cl);
        bottomBar.addMouseListener(this);
        bottomBar.addMouseMotionListener(this);

        // Children are placed by doLayout, so the add order only affects painting order and
        // overlap.
        Container pane = getContentPane();
        pane.add(textScroller);
        pane.add(closeButton);
        pane.add(leftBar);
        pane.add(rightBar);
        pane.add(bottomBar);
        pane.add(sizeControl);

        setOpaque(false);
        ((JComponent)getContentPane()).setOpaque(false);

        // Color is applied after all bars exist, since setColor touches every one of them and
        // would fail on a null bar.
        setColor(color);
        setFont(font);
        // Sizing after the children are added lets layout position them against the final size.
        setSize(_size);

        // Calls the inherited setVisible directly, so any override in this class hierarchy below
        // the palette window is skipped.
        super.setVisible(true);
    }

    /**
     * Add a document listener to the text window.
     *
     * @param   aListener The document listener.
     */
    public void addDocumentListener(DocumentListener aListener)
    {
        textBox.getDocument().addDocumentListener(aListener);
    }

    /**
     * Remove a document listener from the text window.
     *
     * @param   aListener The document listener.
     */
    public void removeDocumentListener(DocumentListener aListener)
    {
        textBox.getDocument().removeDocumentListener(aListener);
    }

    /**
     * Set whether or not the text window annotation can be edited.
     *
     * @param _edit     If TRUE, the annotation can be typed into, if not it cannot.
     */
    public void setEditMode(boolean _edit)
    {
        editMode = _edit;
        textBox.setEditable(editMode);
    }

    /**
     * Returns the current textual content in the annotation.
     *
     * @return  The textual content in the annotation.
     */
    public String getText()
    {
        return textBox.getText();
    }

    /**
     * Sets the current textual content of the annotation to <B>text</B>.
     *
     * @param  text  The text to be placed in the annotation.
     */
    public void setText(String text)
    {
        textBox.setText(text);
    }

    /**
     * Requests keyboard focus for the text box when in edit mode.
     */
    public void getFocus()
    {
        if(editMode)
        {
            textBox.requestFocus();
        }
    }

    /**
     * Sets the font to be used for the annotation text to <B>font</B>.
     *
     * @param  font   The font to be used for the text.
     */
    public void setFont(Font font)
    {
        this.font = font;

        // With resource bundles the style is forced to bold or plain by the bundle's rule, and any
        // italic in the given font is dropped; the stored font keeps the original style.
        if (InsightConstants.USE_RESOURCE_BUNDLE)
            font = new Font(font.getName(), ((InsightResourceBundleManager.getInstance().getInsightResourceBundle().isBoldAllowed()) ? Font.BOLD : Font.PLAIN), font.getSize() );

        // The superclass constructor may call setFont before textBox is created, so the null check
        // avoids a failure then.
        if (textBox != null)
            textBox.setFont(font);
    }

    /**
    * Sets the color to be used for the annotation box text and the move and close buttons.
    *
    * @param  color  The color to be used for the annotation text.
    */
    public void setColor(Color color)
    {
        this.color = color;

        textBox.setForeground(color);
        textBox.setCaretColor(color);

        controlGrip.setBackground(color);
        controlGrip.setBorder(createGripBorder(color));
        closeButton.setBackground(color);

        leftBar.setBackground(color);
        rightBar.setBackground(color);
        bottomBar.setBackground(color);

        sizeControl.setBackground(color);
        repaint();
    }

    /**
     * Set the annotation bounds, lay out again while resizing, and notify listeners.
     *
     * @param   x       The new x position of the annotation box.
     * @param   y       The new y position of the annotation box.
     * @param   width   The new width of the annotation box.
     * @param   height   The new height of the annotation box.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        // Relayout happens only while the size control is being dragged; other bound changes rely
        // on normal layout.
        if (resizing)
            doLayout();

        // Listeners are told of every bound change, including plain moves.
        notifyListenersBoundsAdjusted();
    }

    /**
     * Overrides the default presentation method to get positioning right.
     */
    public void doLayout()
    {
        super.doLayout();

        //move the control grip
        controlGrip.setBounds(0, 0, (getWidth() - closeButton.getWidth()), closeButton.getHeight());

        //move the close button
        closeButton.setLocation(getWidth() - closeButton.getWidth(), 0);

        //move the bottom bar
        bottomBar.setBounds(0, getHeight() - sizeControl.getHeight(), getWidth() - sizeControl.getWidth(), sizeControl.getHeight());

        //move the size control
        sizeControl.setLocation(getWidth() - sizeControl.getWidth(), bottomBar.getY());

        //move the left bar
        leftBar.setBounds(0, controlGrip.getHeight(), closeButton.getWidth(), getHeight() - controlGrip.getHeight() - bottomBar.getHeight());

        //move the right bar
        rightBar.setBounds(getWidth() - leftBar.getWidth(), leftBar.getY(), leftBar.getWidth(), leftBar.getHeight());

        //move the text scroller
        textScroller.setBounds(leftBar.getWidth(),  leftBar.getY(), getWidth() - leftBar.getWidth() - rightBar.getWidth(), leftBar.getHeight());
    }

    /**
     * Close the annotation palette window.
     */
    public void closeTextWindow()
    {
        try
        {
            // Closing is vetoable in JInternalFrame; if it throws, listeners are not told the
            // window closed.
            super.setClosed(true);
            notifyListenersWindowClosed();
        }
        catch(Exception exc)
        {
            debugOut("Exception while closing text window: " + exc);
        }
    }

    /**
     * Subscribe to recieve events from the text window.
     *
     * @param   aListener   The listener subscribing to events.
     */
    public void addTextWindowListener(MediaWorkspaceTextWindowListener aListener)
    {
        // Duplicates are ignored, so a listener is notified once per event.
        if (!listeners.contains(aListener))
            listeners.addElement(aListener);
    }

    /**
     * Notify all listeners that the annotation bounds have been adjusted.
     */
    public void notifyListenersBoundsAdjusted()
    {
        for (int i = 0; i < listeners.size(); i++)
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowBoundsAdjusted(this);
    }

    /**
     * Notify all listeners that the annotation has been pressed.
     */
    public void notifyListenersWindowPressed()
    {
        for (int i = 0; i < listeners.size(); i++)
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowPressed(this);
    }

    /**
     * Notify all listeners that the annotation has been closed.
     */
    public void notifyListenersWindowClosed()
    {
        for (int i = 0; i < listeners.size(); i++)
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowClosed(this);
    }

    /**
     * Handles action commands from the close button on the
     * annotation window. ie, when the button is pressed, this gets called.
     *
     * @param e    The event that triggered the command.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        debugOut("Received command: " + command);

        if (command.equals(CLOSE_TEXT_WINDOW_COMMAND))
            closeTextWindow();
    }

    /**
     * Method from the MouseMotionListener interface. This method handles
     * resizing the frame and moving it around the desktop.
     *
     * @param e The MouseMotionEvent sent when a mouse motion is detected.
     */
    public void mouseDragged(MouseEvent e)
    {
        if (e.getSource() == sizeControl)
        {
            // Growth is measured from the press point inside the size control; startingBounds is
            // reset after each drag step so each step adds only the latest movement.
            int newWidth = startingBounds.width + (e.getX() - startX);
            int newHeight = startingBounds.height + (e.getY() - startY);

            // make sure size is not below the minimum
            if (newWidth < MINIMUM_WIDTH)
                newWidth = MINIMUM_WIDTH;
            if (newHeight < MINIMUM_HEIGHT)
                newHeight = MINIMUM_HEIGHT;

            // make sure size is not above the maximum
            if (newWidth > MAXIMUM_WIDTH)
                newWidth = MAXIMUM_WIDTH;
            if (newHeight > MAXIMUM_HEIGHT)
                newHeight = MAXIMUM_HEIGHT;

            // Resizes keep the original x and y, so the window grows right and down only.
            if (newWidth != startingBounds.width || newHeight != startingBounds.height)
                getDesktopPane().getDesktopManager().resizeFrame(this, startingBounds.x, startingBounds.y, newWidth, newHeight);

            // set the new starting bounds
            startingBounds = getBounds();
        }
        else if (e.getSource() == controlGrip || e.getSource() == leftBar || e.getSource() == rightBar || e.getSource() == bottomBar)
        {
            Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

            Insets i = getInsets();
            Dimension s = getParent().getSize();

            int pWidth  = s.width;
            int pHeight = s.height;

            // Moves the window by how far the pointer has travelled in root coordinates since the
            // press.
            int newX = startingBounds.x - (parentX - p.x);
            int newY = startingBounds.y - (parentY - p.y);

            // These four checks keep the pressed point itself inside the parent, so the grab spot
            // never leaves it.
            if ((newX + i.left) <= -eventX) // x < 0
                newX = -eventX - i.left;

            if ((newY + i.top) <= -eventY) // y < 0
                newY = -eventY - i.top;

            if (((newX + eventX) + i.right) > pWidth) // x > true panel width
                newX = (pWidth - eventX) - i.right;

            if (((newY + eventY) + i.bottom) > pHeight) // y > true panel height
                newY = (pHeight - eventY) - i.bottom;

            // Then the control grip is kept fully inside the parent pane, so the window can always
            // be grabbed again.
            if ((newY + controlGrip.getHeight()) > parentPane.getHeight())
                newY = parentPane.getHeight() - controlGrip.getHeight();

            if ((newX + controlGrip.getWidth()) > parentPane.getWidth())
                newX = parentPane.getWidth() - controlGrip.getWidth();

            // Final clamps win over the earlier ones: the window never goes above or left of the
            // origin even if the parent is smaller than the grip.
            if (newY < 0)
                newY = 0;

            if (newX < 0)
                newX = 0;

            getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
        }
        else
        {
            super.mouseDragged(e);
        }
    }

    /**
     * Method from the MouseListener interface. This method handles
     * mouseEntered events from the text window.
     *
     * @param e The MouseEvent sent when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e)
    {
        if (e.getSource() == sizeControl)
            sizeControl.setIcon(rolloverSizeControlIcon);
        else
            super.mouseEntered(e);
    }

    /**
     * Method from the MouseListener interface. This method handles
     * mouseExited events from the text window.
     *
     * @param e The MouseEvent sent when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e)
    {
        if (e.getSource() == sizeControl)
            sizeControl.setIcon(passiveSizeControlIcon);
        else
            super.mouseExited(e);
    }

    /**
     * Method from the MouseListener interface. This method handles
     * notification of this window to the subscribed listeners.
     *
     * @param e The MouseEvent sent when a mouse button is pressed.
     */
    public void mousePressed(MouseEvent e)
    {
        // Every press brings the window forward and notifies listeners before any resize or drag
        // state is recorded.
        toFront();
        notifyListenersWindowPressed();

        if (e.getSource() == sizeControl)
        {
            startX = e.getX();
            startY = e.getY();
            startingBounds = getBounds();
            // Enables relayout in setBounds until the matching release clears it.
            resizing = true;
        }
        else if (e.getSource() == controlGrip || e.getSource() == leftBar || e.getSource() == rightBar || e.getSource() == bottomBar)
        {
            Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

            // The press offset within the handle is kept to limit how far the window can be
            // dragged off the parent.
            eventX = e.getX();
            eventY = e.getY();

            parentX = p.x;
            parentY = p.y;

            startingBounds = getBounds();
        }
        else
        {
            super.mousePressed(e);
        }
    }

    /**
     * Method from the MouseListener interface. This method handles
     * global mouse button releases.
     *
     * @param e The MouseEvent sent when a mouse button is released.
     */
    public void mouseReleased(MouseEvent e)
    {
        // Releasing elsewhere leaves resizing as is; only a release seen on the size control ends
        // it.
        if (e.getSource() == sizeControl)
            resizing = false;
        else
            super.mouseReleased(e);
    }

    /**
     * Method from the KeyListener interface. This method does nothing.
     *
     * @param e The KeyEvent sent when a key is pressed.
     */
    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Method from the KeyListener interface. Consumes key release
     * events from the annotation text.
     *
     * @param e The KeyEvent sent when a key is released.
     */
    public void keyReleased(KeyEvent e)
    {
        if(e.getSource() == textBox)
            consumeKeyEvent(e);
    }

    /**
     * Method from the KeyListener interface. This method does nothing.
     *
     * @param e The KeyEvent sent when a key is typed.
     */
    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Generic utility method to prevent further propagation of a key event.
     *
     * @param e The KeyEvent to be consumed.
     */
    protected void consumeKeyEvent(KeyEvent e)
    {
        e.consume();
    }

    /**
     * Creates the border for the top control grip.
     *
     * @return    The matte border.
     */
    protected Border createGripBorder(Color color)
    {
        return new MatteBorder(1, 5, 1, 2, color);
    }

    /**
     * Creates the border around the text display/entry area.
     *
     * @return    The compound border.
     */
    protected Border createTextBorder(Color color)
    {
        return new CompoundBorder(new MatteBorder(0, 7, 0, 7, color), new EmptyBorder(2, 4, 2, 4));
    }

    /**
     * Utility method to generate a quick image button styled as a filmstrip nav button would be in the media workspace Or image info dialog
     *
     * @param  passive      The passive state image of the button.
     * @param  rollover     The rollover state image of the button.
     * @param  pressed      The pressed state image of the button.
     * @param  action       The action to signal when the button is pressed.
     * @param  al           The action listener to notify when the button signals.
     *
     * @return   A new JButton created with the given parameters.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action, ActionListener al)
    {
        JButton aButton = new JButton(passive);
        aButton.setRolloverIcon(rollover);
        aButton.setPressedIcon(pressed);
        aButton.setFocusPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(al);
        aButton.addMouseListener(this);
        aButton.setMargin(new Insets(0, 0, 0 ,0));
        aButton.setBorderPainted(false);
        // Repeats the content-area setting above; the second call has the same effect.
        aButton.setContentAreaFilled(false);
        aButton.setBorder(null);
        // Button size is fixed to the passive icon, so all three icons should share its
        // dimensions.
        aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
        aButton.setPreferredSize(aButton.getSize());
        aButton.setMinimumSize(aButton.getSize());

        return aButton;
    }

    /**
     * Instance debug dump method, with the default level of 2.
     *
     * @param s   The string to dump if we are running at level 2
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Instance debug dump method.
     *
     * @param s   The string to dump if we are running at the provided level
     * @param debugLevel The level required to dump the string
     */
    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("IWTextWindow: " + s, debugLevel);
    }
}
