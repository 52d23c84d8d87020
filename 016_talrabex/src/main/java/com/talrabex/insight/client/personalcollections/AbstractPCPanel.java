/*
 * Builds a panel with an underlined title, a status label and an action and cancel button pair,
 * positioned by hand rather than by a layout manager. The constructor stores the title and button
 * text, then builds the components. doLayout places the components inside the border insets.
 * Clicks return to actionPerformed, which calls the overridable doAction for the action button and
 * sends the parent window back to its start-up view for cancel.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public abstract class AbstractPCPanel extends JPanel implements ActionListener {

    /**
     * UI Debug method
     */
    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);

    }

    /**
     * UI Debug method
     */
    public static void debugOut(String message, int level) {
        Debug.debugOut("AbstractPCPanel: " + message, level);

    }
    /**
     * Sizes are in pixels; BORDER_WIDTH becomes the empty border on every side, which supplies the
     * insets doLayout works within.
     */
    public static final int BORDER_WIDTH = 25;
    public static final int MIN_BUTTON_WIDTH = 60;
    public static final int MIN_BUTTON_HEIGHT = 25;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
    public static final int MIN_LABEL_WIDTH = 125;
    public static final int MIN_LIST_WIDTH = 300;
    public static final int MIN_LIST_HEIGHT = 100;
    public static final String COMMAND_ACTION = "command-action";
    public static final String COMMAND_CANCEL = "command-cancel";

    //PROTECTED MEMBER VARIABLES
    protected JButton actionButton;
    protected JButton cancelButton;
    protected JScrollPane scroller;
    protected JLabel titleLabel;
    protected JLabel statusLabel;
    protected PersonalCollectionMainWindow parentWindow;

    protected String actionButtonText = "";
    protected String titleText = "";

    /**
     * Fields are assigned before constructComponents runs because it reads titleText and
     * actionButtonText to label the title and the action button.
     */
    public AbstractPCPanel(PersonalCollectionMainWindow parent, String title, String actionString) {
        // A null layout manager leaves each child with only the bounds doLayout gives it.
        super(null);

        titleText = title;
        actionButtonText = actionString;
        parentWindow = parent;
        constructComponents();
    }

    public void doLayout() {
        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth()-insets.left-insets.right;
        int height = getHeight()-insets.top-insets.bottom;

        int panelWidth = width;
        int panelHeight = height;
       
     	//position title.
        width = titleLabel.getPreferredSize().width;
        height = (int)titleLabel.getPreferredSize().getHeight();
        titleLabel.setBounds(xPos, yPos, width, height);
        yPos += height;

        //position buttons
        xPos = Math.max(getWidth()-insets.right-MIN_BUTTON_WIDTH, xPos+MIN_X_SPACING);
        // The button row is bottom-aligned unless that would bring it within 15 px of the title's
        // bottom edge.
        yPos = Math.max(getHeight()-insets.bottom-(int)actionButton.getPreferredSize().getHeight(), yPos+MIN_Y_SPACING);
        width = MIN_BUTTON_WIDTH;
        height = (int)actionButton.getPreferredSize().getHeight();

        // Action sits one button width plus a 20 px gap left of cancel; in the 400 px example it
        // spans 235 to 295.
        actionButton.setBounds(xPos-width-20, yPos,
                               width, height);

        cancelButton.setBounds(xPos, yPos, width, height);

	//set info label
        int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()), statusLabel.getText());
        statusLabel.setBounds(insets.left, panelHeight, textWidth, statusLabel.getPreferredSize().height);


    }

    protected void constructComponents() {
        EmptyBorder border = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
        Border underline = SimpleComponent.createUnderlineBorder();

        actionButton = SimpleComponent.createRolloverButton(actionButtonText, COMMAND_ACTION, this, 0);
        cancelButton = SimpleComponent.createRolloverButton("cancel", COMMAND_CANCEL, this, 0);
        titleLabel = SimpleComponent.createLabel(titleText, 4);
        titleLabel.setBorder(underline);
	
	statusLabel = SimpleComponent.createLabel();

        setBorder(border);
	add(statusLabel);
        add(actionButton);
        add(cancelButton);
        add(titleLabel);
    }

    /**
     * Hook for the action button; this default does nothing, and actionPerformed ignores its
     * result.
     */
    protected boolean doAction() {
    	return true;
    }

    //ACTION LISTENER
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        debugOut("Received command: "+command);
	    if(command.equals(COMMAND_ACTION)) {
        	doAction();
	    } else if(command.equals(COMMAND_CANCEL)) {
           parentWindow.switchToStartUpView();
        }
    }





}
