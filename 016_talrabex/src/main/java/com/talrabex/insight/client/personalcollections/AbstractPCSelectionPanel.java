/*
 * Lets the user pick one locally stored personal collection from a scrolling list and act on it
 * with an action button, or cancel back to the parent window's start-up view. The constructor
 * loads the collection names before building the components, because the list is created from that
 * vector. doLayout positions everything by hand and also enables the action button only while a
 * collection is selected; valueChanged keeps that state current between layouts.
 * refreshCollectionList reloads the names, and getDirPath asks for a destination folder while
 * showing a status message.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractPCSelectionPanel extends JPanel implements ActionListener, ListSelectionListener {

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
        Debug.debugOut("AbstractPCSelectionPanel: " + message, level);

    }
    /**
     * Sizes are in pixels; the 10 px empty border on every side supplies the insets doLayout works
     * within.
     */
    public static final int BORDER_WIDTH = 10;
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
    protected JList collectionList;
    protected JScrollPane scroller;
    protected JLabel titleLabel;
    protected JLabel statusLabel;
    protected PersonalCollectionMainWindow parentWindow;

    protected String actionButtonText = "";
    protected String titleText = "";
    /**
     * Names of the local personal collections shown in collectionList; doLayout treats null the
     * same as an empty list.
     */
    protected Vector collections;
    /**
     * Directory from the last confirmed getDirPath dialog; the next dialog opens there, and a
     * cancelled dialog leaves it unchanged.
     */
    protected String lastDirectoryPath;

    public AbstractPCSelectionPanel(PersonalCollectionMainWindow parent, String title, String actionString) {
        super(null);

        titleText = title;
        actionButtonText = actionString;
        parentWindow = parent;
        // Loaded before constructComponents because the list is built from this vector.
        collections = (Vector) PersonalCollectionManager.getLocalPcNames();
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

	//position scroller.
	if(scroller.getPreferredSize().width < MIN_LIST_WIDTH) {
	    width = MIN_LIST_WIDTH;
	} else {
	    width = scroller.getPreferredSize().width;
	}
	debugOut("scroller hieght "+scroller.getPreferredSize().height+" "+MIN_LIST_HEIGHT);
	if(scroller.getPreferredSize().height < MIN_LIST_HEIGHT) {
	    height = MIN_LIST_HEIGHT;
	} else {
	    height = scroller.getPreferredSize().height;
	}

	// The scroller is placed 20 px below the title's bottom edge.
	scroller.setBounds(xPos, yPos+20, width, height);
	scroller.doLayout();

	width = MIN_BUTTON_WIDTH;
        height = (int)actionButton.getPreferredSize().getHeight();

	//position buttons
        xPos = Math.max(insets.left, panelWidth-(2*MIN_BUTTON_WIDTH)-MIN_X_SPACING);
        // After these two steps the row is bottom-aligned, but it is never nearer the title than
        // one button height plus 15 px.
        yPos = Math.max(yPos+height, yPos);
        yPos = Math.max(getHeight()-insets.bottom-(int)actionButton.getPreferredSize().getHeight(), yPos+MIN_Y_SPACING);

        actionButton.setBounds(xPos, yPos,
                               width, height);
    		
        cancelButton.setBounds(xPos+width+MIN_X_SPACING, yPos, width, height);

	// This check runs on every layout, so the enabled state matches the list even after
	// refreshCollectionList replaces its data.
	if(collections != null && collections.size() > 0 && collectionList.getSelectedIndex() > -1) {
	    actionButton.setEnabled(true);
	} else {
	    actionButton.setEnabled(false);
	}
	//set info label
        int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()), statusLabel.getText());
	//make sure it does not cover buttons.
	width = Math.min(xPos-insets.left, textWidth);
        statusLabel.setBounds(insets.left, yPos, width, statusLabel.getPreferredSize().height);
	statusLabel.doLayout();
	statusLabel.setSize(width, statusLabel.getPreferredSize().height);
    }

    protected void constructComponents() {
        EmptyBorder border = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
        Border underline = SimpleComponent.createUnderlineBorder();

        actionButton = SimpleComponent.createRolloverButton(actionButtonText, COMMAND_ACTION, this, 0);
        cancelButton = SimpleComponent.createRolloverButton("cancel", COMMAND_CANCEL, this, 0);
        titleLabel = SimpleComponent.createLabel(titleText, 4);
        titleLabel.setBorder(underline);
	statusLabel = SimpleComponent.createLabel();

	scroller = new JScrollPane();
	// In single selection mode getSelectedIndex names the one chosen collection, or returns -1
	// when none is chosen.
	collectionList = new JList(collections);
	collectionList.addListSelectionListener(this);
	collectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	scroller.setViewportView(collectionList);

        setBorder(border);
        add(scroller);
	add(statusLabel);
        add(actionButton);
        add(cancelButton);
        add(titleLabel);
    }

    protected boolean doAction() {
    	return true;
    }

    /**
     * Re-reads the names, swaps them into the list, then refreshes the scroller so its scroll bars
     * fit the new length.
     */
    protected void refreshCollectionList() {
	collections = (Vector) PersonalCollectionManager.getLocalPcNames();
	collectionList.setListData(collections);
	refreshScrollPane();
    }

    public void refreshScrollPane() {
    	refreshScrollPane(scroller);
    }

    /**
     * Lays out the pane's view again, then revalidates and repaints the pane and both scroll bars
     * so changed contents show at once.
     */
    public void refreshScrollPane(JScrollPane scrollPane) {
	scrollPane.getViewport().getView().doLayout();
        scrollPane.invalidate();
        scrollPane.validate();
        scrollPane.repaint();
        scrollPane.getVerticalScrollBar().repaint();
        scrollPane.getHorizontalScrollBar().repaint();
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

    //LIST SELECTED LISTENER
    public void valueChanged(ListSelectionEvent e) {
	// Mirrors the check in doLayout so the action button follows the selection as soon as it
	// changes.
	if(collectionList.getSelectedIndex() > -1) {
	    actionButton.setEnabled(true);
	} else {
	    actionButton.setEnabled(false);
	}
    }


    /**
     * Empties the status text; the label keeps its old bounds until the panel's next doLayout.
     */
    public void clearStatus() {
    	statusLabel.setText("");
	statusLabel.doLayout();
    }

    // Shows a save dialog so the user can pick a folder; returns null when cancelled.
    protected File getDirPath(String message) {
	// The message is laid out and painted at once so it stays visible while the modal dialog below
	// blocks this thread.
	statusLabel.setText(message);
	doLayout();
	repaint();
        Repainter.repaintImmediately();
	
	String dialogTitle;
	if(InsightConstants.USE_RESOURCE_BUNDLE) {
	    dialogTitle = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");
	} else {
	    dialogTitle = "Specify Download Folder";
	}
        FileDialog fileDialog = new FileDialog(SimpleComponent.getFrameParent(this),
                                               dialogTitle,
                                               FileDialog.SAVE);
        if (InsightUtilities.isNonEmpty(lastDirectoryPath)) {
            fileDialog.setDirectory(lastDirectoryPath);
        }
	// In save mode the user can confirm a folder; the preset file name only serves as an
	// instruction, and only the chosen directory is kept.
	fileDialog.setMode(FileDialog.SAVE);
	if(InsightConstants.USE_RESOURCE_BUNDLE) {
	    fileDialog.setFile(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NAVIGATE_TO_TARGET_FOLDER"));
	} else {
	    fileDialog.setFile("Navigate into destination folder");
	}
        fileDialog.show();
        // A null file name means the dialog was dismissed; both branches clear the status message
        // before returning.
        if (fileDialog.getFile() != null) {
            lastDirectoryPath = fileDialog.getDirectory();
	    clearStatus();
            return new File(lastDirectoryPath);
        } else {
	    clearStatus();
            return(null);
        }
	
    }

}
