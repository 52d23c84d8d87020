package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Implements the bottom panel of the MediaImport view, which contains the process/cancel
 * buttons.
 */
public class MediaImportViewBottomPanel extends JPanel implements ActionListener {

    /************************************ DEBUG METHODS *************************************/

    /** Print debug output for this class. */
    public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
    /** Print debug output for this class if appropriate. */
    public static void debugOut(String msg, int errLevel) {Debug.debugOut("MediaImportViewBottomPanel: " + msg, errLevel);}

    /************************************* CLASS CONSTANTS *************************************/

    /** Generic spacing field used throughout this class. */
    protected static final int SPACING = 0;

    /** Amount of spacing between each button. */
    protected static final int BUTTON_SPACING = 20;

    /** Generic spacing field used throughout this class. */
    protected static final int BOTTOM_SPACING = 10;

    /** The height of all the buttons in this panel. */
    protected static final int BUTTON_HEIGHT = 20;

    /** The width of all the buttons in this panel. */
    protected static final int BUTTON_WIDTH = 120;


    /************************************* MEMBER DATA *************************************/

    /** A button to process (import) files. */
    protected JButton processButton;

    /** A button to stop processing files. */
    protected JButton cancelButton;

    /** A reference to the MediaProcessingControlListener that is the current parent
      * of this object. */
    protected MediaProcessingControlListener mpControlListener;


    /**
     * Layout is manual (null layout, see doLayout). The panel also acts as a drop target
     * forwarding to the listener, so drops on the button area are handled too.
     */
    public MediaImportViewBottomPanel(MediaProcessingControlListener parent) {
        super(null);
        // Initialize member data
        mpControlListener = parent;

        // Create and add all components to this class
        processButton = SimpleComponent.createRolloverButton("process media",
                                                             "command-process",
                                                             this, 0);
        cancelButton = SimpleComponent.createRolloverButton("cancel",
                                                            "command-cancel",
                                                            this, 0);

        add(processButton);
        add(cancelButton);

        // Set button states - enabled or not as necessary
        setButtonStates();

         // implements DND
        new DropTarget(this, mpControlListener);
    }


    /**
     * Overridden to stack the Components' heights within the left and right insets.
     *
     * @return The preferred size.
     */
    public Dimension getPreferredSize() {
        Dimension d;

        // getSize returns a new Dimension, so changing d does not resize the panel.
        d = getSize();

        if (getParent() instanceof JViewport) {
            d.width = ((JViewport)getParent()).getExtentSize().width;
        }

        Insets insets = getInsets();

        // The preferred height is the insets plus each child's height after laying it out at the
        // current width; the width stays at the current or viewport width.
        d.height = insets.top + insets.bottom;

        int width  = d.width - insets.left - insets.right;

        Component components[] = getComponents();

        for (int index = 0; index < components.length; index++) {
            Component component = components[index];
            component.setSize(width, component.getPreferredSize().height);
            component.doLayout();
            d.height += component.getHeight() + SPACING;
        }

        return d;
    }


    /**
     * Implemented to place the buttons side by side near the bottom of the panel.
     */
    public void doLayout() {
        Insets insets = getInsets();

        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        // w / 2 is integer division, so the Double wrapper does not round; for example w = 301
        // gives 150.
        int middleW = new Double(w / 2).intValue();
        // Buttons sit BOTTOM_SPACING above the bottom of the content area; y (the top inset) is
        // not used.
        int buttonY = h - BOTTOM_SPACING - BUTTON_HEIGHT;

        // First position the process/cancel buttons
        int startButtonX = middleW -
                           new Double(BUTTON_WIDTH + BUTTON_SPACING / 2.0).intValue();
        // Clamped to the left inset on narrow panels; the cancel button may then extend past the
        // right edge.
        if(startButtonX < x) {
            startButtonX = x;
        }
        processButton.setBounds(startButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
        cancelButton.setBounds(startButtonX + BUTTON_WIDTH + BUTTON_SPACING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);

    }


    public void setProcessButtonEnabled(boolean x) {
        if(processButton != null) {
            processButton.setEnabled(x);
        }
    }

    public void setCancelButtonEnabled(boolean x) {
        if(cancelButton != null) {
            cancelButton.setEnabled(x);
        }
    }

    /** Process all button events. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        debugOut(cmd);

        // The process and cancel buttons
        if(cmd.equals("command-process")) {
            mpControlListener.processClicked();
        } else if(cmd.equals("command-cancel")) {
            mpControlListener.cancelClicked();
        }
    }

    /** Convenience method that sets the button states for all buttons.
      * Sets all button states.
      */
    public void setButtonStates() {
        // No button state is computed here; this only repaints.
        repaint();
    }
}
