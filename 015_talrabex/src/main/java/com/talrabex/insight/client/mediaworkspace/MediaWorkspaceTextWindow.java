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
 * <b>Description: </b> The text window implemented using a JTextArea this is placed on the desktop pane of the
 * MediaWorkspace that instantiated it. Because the text window is a non-modal, internal frame, the desktop manager will
 * handle the layering of the text window over other displayed media. This class is also responsible for handling colors
 * and other visual attributes of the text, at the request of the MediaWorkspace.
 */
public class MediaWorkspaceTextWindow extends MediaWorkspacePaletteWindow implements KeyListener,ActionListener
{
    //////////
    // CONSTANTS
    //////////

    /** The action command that gets triggered by the close icon. */
    public static final String CLOSE_TEXT_WINDOW_COMMAND = "text-window-close";

    /** The minimum width this text window can be of this instance. */
    public static final int MINIMUM_WIDTH = 150;

    /** The minimum height this text window can be of this instance. */
    public static final int MINIMUM_HEIGHT = 110;

    /** The maximum width this text window can be of this instance. */
    public static final int MAXIMUM_WIDTH = 750;

    /** The maximum height this text window can be of this instance. */
    public static final int MAXIMUM_HEIGHT = 550;

    /** The passive icon that is displayed when the user is not over the size control. */
    public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon(
        "images/passive-text-window-size-control-icon.gif");

    /** The rollover icon that is displayed when the user is over the size control. */
    public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon(
        "images/rollover-text-window-size-control-icon.gif");

    /** The passive icon that is displayed when the user is not over the close button. */
    public static final ImageIcon PASSIVE_CLOSE = CoreUtilities.getIcon(
        "images/passive-text-window-close-icon.gif");

    /** The rollover icon that is displayed when the user is over the close button. */
    public static final ImageIcon ROLLOVER_CLOSE = CoreUtilities.getIcon(
        "images/rollover-text-window-close-icon.gif");

    //////////
    // MEMBERS
    //////////

    /** A reference to the media workspace that instantiated this text window. */
    protected MediaWorkspace mediaWorkspace;

    /** The status bar from the media workspace that instantiated this text window. */
    protected StatusBar statusBar;

    /** The vector of class that want to receive events from this text window. */
    protected Vector listeners = new Vector();

    /** The scrollpane that will manage the text inside this text window. */
    protected JScrollPane textScroller = new JScrollPane();

    /** The current text to be displayed in this text window. */
    protected String text = null;

    /** The current font to offer for display in this text window. */
    protected Font font = null;

    /** The current color to offer for display in this text window. */
    protected Color color = null;

    /** The current size to offer for this text window. */
    protected Dimension size = null;

    /** The text area of this window. */
    protected JTextArea textBox = null;

    /** The bottom bar of the displayed window. */
    protected JPanel bottomBar;

    /** The left bar of the displayed window. */
    protected JPanel leftBar;

    /** The right bar of the displayed window. */
    protected JPanel rightBar;

    /** The size control of this text window. */
    protected JLabel sizeControl;

    /** The definite passive icon for this window. */
    protected ImageIcon passiveSizeControlIcon = PASSIVE_SIZE_CONTROL;

    /** The definite rollover icon for this window. */
    protected ImageIcon rolloverSizeControlIcon = ROLLOVER_SIZE_CONTROL;

    /** The definite passive icon for this window. */
    protected ImageIcon passiveCloseIcon = PASSIVE_CLOSE;

    /** The definite rollover icon for this window. */
    protected ImageIcon rolloverCloseIcon = ROLLOVER_CLOSE;

    /** The button that will close this window. */
    protected JButton closeButton = createImageButton(
                                        passiveCloseIcon, rolloverCloseIcon,
                                        rolloverCloseIcon, CLOSE_TEXT_WINDOW_COMMAND,
                                        this);

    /** Whether the textarea is able to be edited. */
    protected boolean editMode = false;

    /** This is used to record where this frame was dragged from. */
    protected int startX;

    /** This is used to record where this frame was dragged from. */
    protected int startY;

    /** If this window is being resized through the resize control, this is true. */
    protected boolean resizing = false;

    /** Create a default instance of a TextWindow. */
    public MediaWorkspaceTextWindow(MediaWorkspace mediaWorkspace)
    {
        // The default size of 150×110 equals MINIMUM_WIDTH and MINIMUM_HEIGHT, so a new window
        // starts at the smallest size a resize drag allows.
        this(mediaWorkspace, "",
             CollectionConfiguration.STORY_FONT,
             CollectionConfiguration.RULE_COLOR,
             new Dimension(150, 110), true);
    }

    /**
     * Create an instance of a TextWindow with the given text, font, color, size and edit mode.
     */
    public MediaWorkspaceTextWindow(
        MediaWorkspace  mediaWorkspace, String text, Font font, Color color,
        Dimension size, boolean editMode)
    {
        // Do the Frame's part
        super(mediaWorkspace.getDesktop());

        // Store the reference to the MediaWorkspace for later
        this.mediaWorkspace = mediaWorkspace;
        // The status bar is fetched once here. Every caption listener built below shows its hints
        // on this same status bar.
        this.statusBar = mediaWorkspace.getStatusBar();

        // Capture the initial text, color, font and edit mode
        this.text = text;
        this.font = font;
        this.color = color;
        this.editMode = editMode;

        // Add a caption listener for the title bar
        CaptionListener captionListener = null;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Move the text window.");

        // The grip shows no title. It acts only as a drag handle that shows a status hint on
        // hover.
        controlGrip.setText("");
        controlGrip.addMouseListener(captionListener);

        // Set the close button as opaque so that it draws the background color.
        closeButton.setOpaque(true);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_CLOSE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Close the text window.");

        closeButton.addMouseListener(captionListener);

        textBox = new FocusableTextArea(text);
        textBox.setLineWrap(true);
        textBox.setWrapStyleWord(true);
        // Return value is discarded; the call has no effect on the text area's state.
        textBox.isManagingFocus();
        textBox.setOpaque(false);
        textBox.addKeyListener(this);
        // This window listens for presses on the text area too, so clicking the text raises the
        // window and notifies listeners.
        textBox.addMouseListener(this);

        // Place the text area field into the text scroller
        textScroller.setViewportView(textBox);
        // Editability is set only after the area is placed in the scroller. setEditMode keeps this
        // flag and the area's editable state in step.
        textBox.setEditable(this.editMode);

        // Set up the text scroller
        textScroller.setBorder(new EmptyBorder(2, 4, 2, 4));
        // Both scroll bars are off, so text beyond the visible area cannot be scrolled into view
        // with a bar.
        textScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        textScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textScroller.setOpaque(false);
        textScroller.getViewport().setOpaque(false);

        // Set the size control opaque and make it the color of the
        // window to show the rool over state.
        sizeControl = new JLabel(passiveSizeControlIcon);
        // The label is given its icon's size here, because doLayout only moves it and never
        // resizes it.
        sizeControl.setSize(sizeControl.getPreferredSize());
        sizeControl.setOpaque(true);
        sizeControl.addMouseListener(this);
        sizeControl.addMouseMotionListener(this);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_RESIZE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Resize the text window.");

        sizeControl.addMouseListener(captionListener);

        // Now create the bezel that is to the left of the text area field
        leftBar = new NoLayoutPanel();
        leftBar.setOpaque(true);  // Set this as opaque so that it draws the background color.

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Move the text window.");

        leftBar.addMouseListener(captionListener);
        // Each side bar also sends its presses and drags to this window, so dragging any bezel
        // moves the frame like the grip does.
        leftBar.addMouseListener(this);
        leftBar.addMouseMotionListener(this);

        // Now create the bezel that is to the right of the text area field.
        rightBar = new NoLayoutPanel();
        rightBar.setOpaque(true);  // Set this as opaque so that it draws the background color.

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Move the text window.");

        rightBar.addMouseListener(captionListener);
        rightBar.addMouseListener(this);
        rightBar.addMouseMotionListener(this);

        // Now create the bezel that is below the text area field
        bottomBar = new NoLayoutPanel();
        bottomBar.setOpaque(true);  // Set this as opaque so that it draws the background color.

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        captionListener = new CaptionListener(statusBar, new ResourceBundleString[]
            { new KeyString("T_MOVE_THE_TEXT_WINDOW") });
        else captionListener = new CaptionListener(statusBar, "Move the text window.");

        bottomBar.addMouseListener(captionListener);
        bottomBar.addMouseListener(this);
        bottomBar.addMouseMotionListener(this);

        // Add the components to the frame
        Container contentPane = getContentPane();
        contentPane.add(textScroller);
        contentPane.add(closeButton);
        contentPane.add(leftBar);
        contentPane.add(rightBar);
        contentPane.add(bottomBar);
        contentPane.add(sizeControl);

        // Make this whole frame not opaque so that the only thing that can be seen is what we put on it
        this.setOpaque(false);

        // Make the contentpane not opaque because we set the background color of the various widgets
        ((JComponent)getContentPane()).setOpaque(false);

        // Set the color for each widget
        setColor(color);

        // Set the font of the text in the text area
        setFont(font);

        // Set the initial size of this window.
        setSize(size);

        // Make this window visible
        super.setVisible(true);
    }

    /** Adds this listener as a document listener on the text field. */
    public void addDocumentListener(DocumentListener listener)
    {
        textBox.getDocument().addDocumentListener(listener);
    }

    /** Removes this listener as a document listener from the text field. */
    public void removeDocumentListener(DocumentListener listener)
    {
        textBox.getDocument().removeDocumentListener(listener);
    }

    /** Set the field as editable or non-editable based on the param. */
    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        textBox.setEditable(editMode);
    }

    /**
     * Returns the text currently in the text area.
     *
     * @return String representing the text in this field
     */
    public String getText()
    {
        return textBox.getText();
    }

    /** Sets the text for this field. */
    public void setText(String text)
    {
        textBox.setText(text);
    }

    /** Try to get the keyboard focus on the text area. */
    public void getFocus()
    {
        if(editMode) textBox.requestFocus();
    }

    /** Set the font to offer for display in the text area. */
    public void setFont(Font font)
    {
        this.font = font;

        // When resource bundles are on, the style comes from the bundle's bold setting and not
        // from the given font. The stored field keeps the original font.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        font = new Font(font.getName(), (InsightResourceBundleManager.getInstance()
            .getInsightResourceBundle().isBoldAllowed() ? Font.BOLD : Font.PLAIN),
            font.getSize());

        // Guards the call that the superclass constructor may make before textBox is assigned.
        if(this.textBox != null) textBox.setFont(font);
    }

    /** Set the color to use by all the display objects. */
    public void setColor(Color color)
    {
        this.color = color;
        // This requires the bars, the grip and the size control to be built already, so it must
        // not be called before the constructor has created them.
        textBox.setForeground(color);
        textBox.setCaretColor(color);
        controlGrip.setBackground(color);
        controlGrip.setBorder(createGripBorder( color ));
        closeButton.setBackground(color);
        leftBar.setBackground(color);
        rightBar.setBackground(color);
        bottomBar.setBackground(color);
        sizeControl.setBackground(color);

        repaint();
    }

    /** Sets the bounds of the window, relaying out while resizing. */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        // The window is re-laid out on every bounds change only during a size-control drag. Plain
        // moves do not change the layout.
        if(resizing)
        {
            doLayout();
        }

        // Notify all our listeners that the window was just moved
        notifyListenersBoundsAdjusted();
    }

    /**
     * Lays out the components in the text window.
     */
    public void doLayout()
    {
        // The layout below assumes closeButton and sizeControl already have their fixed sizes from
        // creation. Every other piece is derived from those two sizes.
        super.doLayout();

        // The control grip is the same length as this window minus the width of the closeButton,
        // and the same height as the closeButton.
        controlGrip.setBounds(0, 0,
                              getWidth() - closeButton.getWidth(),
                              closeButton.getHeight());

        // Set the location of the closeButton in the northeast corner
        closeButton.setLocation(getWidth() - closeButton.getWidth(), 0);

        // Place the bottom bar along the bottom edge, left of the size control
        bottomBar.setBounds(0, getHeight() - sizeControl.getHeight(),
                            getWidth() - sizeControl.getWidth(),
                            sizeControl.getHeight());

        // Position sizeControl in the southeast corner of the text window
        sizeControl.setLocation(getWidth() - sizeControl.getWidth(), bottomBar.getY());

        // Set the leftbar so that it is the same length as this window minus the height of the
        // controlGrip and the height of the bottomBar, and a width equal to the width of the closeButton.
        leftBar.setBounds(0, controlGrip.getHeight(),
                          closeButton.getWidth(),
                          this.getHeight() - controlGrip.getHeight() -
                          bottomBar.getHeight());

        // Set the rightBar to be the same size as the leftBar, against the right edge,
        // with its y coordinate matching the y coordinate of leftBar.
        rightBar.setBounds(this.getWidth() - leftBar.getWidth(),
                           leftBar.getY(),
                           leftBar.getWidth(), leftBar.getHeight());

        // Set the text scroller so that it starts right of leftBar.
        // The y coordiante is equal to the y coordinate of leftBar. The text area
        // field should be the width of the window minus the widths of leftBar and
        // rightBar.
        textScroller.setBounds(leftBar.getWidth(),
                               leftBar.getY(),
                               getWidth() - leftBar.getWidth() -
                               rightBar.getWidth(),
                               leftBar.getHeight());
    }

    /**
     * Tells the desktop manager to close this window and notifies the listeners.
     */
    public void closeTextWindow()
    {
        try
        {
            // setClosed may refuse with a veto exception. In that case listeners are not told the
            // window closed, and the exception is only logged.
            super.setClosed(true);  // Set me as closed

            // Notify listeners about the totally sweet closure.
            notifyListenersWindowClosed();
        }
        catch(Exception e)
        {
            debugOut("Exception while closing text window: " + e);
        }
    }

    /** Adds the intance as a listener of this class. */
    public void addTextWindowListener(MediaWorkspaceTextWindowListener listener)
    {
        // Duplicate registrations are ignored, so each listener gets each event once.
        if(!listeners.contains(listener))
        listeners.addElement(listener);
    }

    /** Notify all the listeners that the bounds for this window have been reset. */
    public void notifyListenersBoundsAdjusted()
    {
        // The size is re-read on every pass, so a listener added during notification is also
        // called.
        for(int i = 0; i < listeners.size(); i++)
        {
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowBoundsAdjusted(this);
        }
    }

    /** Notify all the listeners that this window was just pressed. */
    public void notifyListenersWindowPressed()
    {
        for(int i = 0; i < listeners.size(); i++)
        {
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowPressed(this);
        }
    }

    /** Notify all the listeners that this window just closed. */
    public void notifyListenersWindowClosed()
    {
        for(int i = 0; i < listeners.size(); i++)
        {
            ((MediaWorkspaceTextWindowListener)listeners.elementAt(i)).textWindowClosed(this);
        }
    }

    //////////
    // ActionListener interface
    //////////

    /** Action listener implementation */
    public void actionPerformed(ActionEvent ae)
    {
        // New command object here.
        String command;

        // Initialized to the event's action command.
        command = ae.getActionCommand();

        debugOut("Received command: " + command);

        if(command.equals(CLOSE_TEXT_WINDOW_COMMAND))
        {
            closeTextWindow();
        }
    }

    //////////
    // MouseMotionListener interface
    //////////

    public void mouseDragged(MouseEvent me)
    {
        // If the component this class is listening on is the sizeControl
        // then adjust the size of this window.
        if(me.getSource() == sizeControl)
        {
            // The drag offset is relative to the size control. Since the control moves with the
            // corner, startingBounds is reset after each step, so each event adds only the new
            // delta.
            int newWidth = startingBounds.width + (me.getX() - startX);
            int newHeight = startingBounds.height + (me.getY() - startY);

            // Adjust the width so that it doesn't go to small or too big.
            if(newWidth < MINIMUM_WIDTH) newWidth = MINIMUM_WIDTH;

            if(newHeight < MINIMUM_HEIGHT) newHeight = MINIMUM_HEIGHT;

            if(newWidth > MAXIMUM_WIDTH) newWidth = MAXIMUM_WIDTH;

            if(newHeight > MAXIMUM_HEIGHT) newHeight = MAXIMUM_HEIGHT;

            // A clamped size equal to the current one skips the desktop manager call.
            if((newWidth != startingBounds.width) || (newHeight != startingBounds.height))
            {
                // We are in resize mode, so call resizeFrome on the desktop manager.
                getDesktopPane().getDesktopManager().resizeFrame(this,
                    startingBounds.x, startingBounds.y, newWidth, newHeight);
            }

            // Resetting the base to the actual bounds keeps the next delta from being applied
            // twice.
            startingBounds = getBounds();
        }
        else if((me.getSource() == controlGrip) || (me.getSource() == leftBar) ||
                (me.getSource() == rightBar) || (me.getSource() == bottomBar))
        {
            Point p = SwingUtilities.convertPoint((Component)me.getSource(),
                    me.getX(), me.getY(), null);
            Insets frameInsets = getInsets();
            Dimension parentSize = getParent().getSize();
            int parentW = parentSize.width;
            int parentH = parentSize.height;

            int newX = 0;
            int newY = 0;

            // The new position is the start position plus the pointer's movement, measured in
            // screen coordinates so it stays steady while the frame moves.
            newX = startingBounds.x -(parentX - p.x);
            newY = startingBounds.y -(parentY - p.y);

            // This whole block of checks is to keep the dialog from being moved beyond any of the 4
            // borders of the desktop pane.
            if(newX + frameInsets.left <= -eventX) newX = -eventX - frameInsets.left;

            if(newY + frameInsets.top <= -eventY) newY = -eventY - frameInsets.top;

            if(newX + eventX + frameInsets.right > parentW) newX = parentW - eventX - frameInsets.right;

            if(newY + eventY + frameInsets.bottom > parentH) newY = parentH - eventY - frameInsets.bottom;

            // These next two keep the whole grip within the desktop pane, so the handle can always
            // be grabbed again.
            if(newY + controlGrip.getHeight() > parentPane.getHeight()) newY = parentPane.getHeight() - controlGrip.getHeight();

            if(newX + controlGrip.getWidth() > parentPane.getWidth()) newX = parentPane.getWidth() - controlGrip.getWidth();

            // Make sure we can't move the frame past the top or left side of the desktop pane.
            if(newY < 0) newY = 0;

            if(newX < 0) newX = 0;

            // Have the desktop manager move this text window to the new location.
            getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
        }
        else
        {
            super.mouseDragged(me);
        }
    }

    //////////
    // MouseListener Interface
    //////////

    public void mouseEntered(MouseEvent me)
    {
        if(me.getSource() == sizeControl)
        {
            sizeControl.setIcon(rolloverSizeControlIcon);
        }
        else
        {
            super.mouseEntered(me);
        }
    }

    public void mouseExited(MouseEvent me)
    {
        if(me.getSource() == sizeControl)
        {
            sizeControl.setIcon(passiveSizeControlIcon);
        }
        else
        {
            super.mouseExited(me);
        }
    }

    public void mousePressed(MouseEvent me)
    {
        // When the mouse presses, always check to see if we are in front of all the other windows. If
        // not then bring us to the front.
        this.toFront();

        // Notify listeners that I was pressed on.
        notifyListenersWindowPressed();

        // If the component that this windows is listening on
        // is the size reizer, then start the resize, else start
        // a drag.
        if(me.getSource() == sizeControl)
        {
            // Record where the drag started.
            startX = me.getX();
            startY = me.getY();

            startingBounds = getBounds();
            // Turns on re-layout in setBounds until the size control reports a release.
            resizing = true;
        }
        else if((me.getSource() == controlGrip) ||
                (me.getSource() == leftBar) ||
                (me.getSource() == rightBar) ||
                (me.getSource() == bottomBar))
        {
            Point p = SwingUtilities.convertPoint((Component)me.getSource(),
                    me.getX(), me.getY(), null);
            // The press point within the pressed component and its screen position are both kept.
            // mouseDragged uses them to find the pointer's offset and to clamp the move.
            eventX = me.getX();
            eventY = me.getY();
            parentX = p.x;
            parentY = p.y;
            startingBounds = getBounds();
        }
        else
        {
            super.mousePressed(me);
        }
    }

    public void mouseReleased(MouseEvent me)
    {
        // Make sure that we turn off resizing if the mouse is released.
        if(me.getSource() == sizeControl)
        {
            // Only a release on the size control ends resize mode.
            resizing = false;
        }
        else
        {
            super.mouseReleased(me);
        }
    }

    //////////
    // KeyListener Interface
    //////////

    /** Never do anything with an keyEvent. */
    public void keyPressed(KeyEvent ke)
    {
    }

    /** Consumes key releases on the text area. */
    public void keyReleased(KeyEvent ke)
    {
        if(ke.getSource() == textBox)
        {
            // The key release is consumed once the text area has had it, so containers further up
            // do not act on it.
            consumeKeyEvent(ke);
        }
    }

    /** Never do anything with an keyEvent. */
    public void keyTyped(KeyEvent ke)
    {
    }

    /** Consumes the given key event. */
    protected void consumeKeyEvent(KeyEvent ke)
    {
        ke.consume();
    }

    /** Create the grip border for the windows control grip. */
    protected Border createGripBorder(Color color)
    {
        // Thick on the left, 5 px, and thin elsewhere, all in the window colour.
        return(Border)(new MatteBorder(1, 5, 1, 2, color));
    }

    /** Create the text workspace for the text box. */
    protected Border createTextBorder(Color color)
    {
        return(Border)(new CompoundBorder(new MatteBorder(0, 7, 0, 7, color),
                                          new EmptyBorder(2,4,2,4 )));
    }

    /** Creates a button to display in this text window. */
    protected JButton createImageButton(ImageIcon image,
        ImageIcon rollover, ImageIcon pressed, String command,
        ActionListener al)
    {
        JButton button = new JButton(image);
        button.setRolloverIcon(rollover);
        button.setPressedIcon(pressed);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setActionCommand(command);
        button.addActionListener(al);
        button.addMouseListener(this);
        button.setMargin(new Insets(0,0,0,0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        button.setSize(image.getIconWidth(), image.getIconHeight());
        button.setPreferredSize(button.getSize());
        button.setMinimumSize(button.getSize());

        return(button);
    }

    /** Used to make debugging statements easier to read in console window */
    public static void debugOut(String statement)
    {
        debugOut(statement, 2);
    }

    /**
     * Used to make debugging statements easier to read in the console window, while using the system-wide debug level
     * appropriately.
     */
    public static void debugOut(String statement, int debugLevel)
    {
        Debug.debugOut("IWTextWindow: " + statement, debugLevel);
    }
} // End class MediaWorkspaceTextWindow
