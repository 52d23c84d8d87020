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

/**
 * Base for panels that list local personal collections in a single selection list. The action
 * button is enabled only while a collection is selected.
 */
public abstract class AbstractPCSelectionPanel  extends JPanel implements ActionListener, ListSelectionListener
{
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

	protected JButton actionButton;
	protected JButton cancelButton;
	protected JList collectionList;
	protected JScrollPane scroller;
	protected JLabel titleLabel;
	protected JLabel statusLabel;

	protected PersonalCollectionMainWindow parentWindow;

	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("AbstractPCSelectionPanel: " + msg, debugLevel);
	}

	protected String actionButtonText = "", titleText = "";
	protected Vector collections;
	protected String lastDirectoryPath;

	/**
	  * Constructs a selection panel with the given parent window, title and action button text,
	  * listing the local personal collections.
	  */

	public AbstractPCSelectionPanel(PersonalCollectionMainWindow parentWindow, String titleText, String actionText)
	{
		super(null);

		this.titleText = titleText;
		this.actionButtonText = actionText;
		this.parentWindow = parentWindow;
		// The cast assumes getLocalPcNames returns a Vector. The same list feeds the JList and the
		// enable check in doLayout.
		collections = (Vector)PersonalCollectionManager.getLocalPcNames();

		constructComponents();
	}


	/**
	  * Positions and lays out all the sub-components of this.
	  * Currently all sub-components are positioned absolutely.
	  */

	public void doLayout()
	{
		Insets insets = getInsets();
		int x, y, compWidth, compHeight;

		/***************************************************************
		 *  LEFT TO RIGHT, TOP TO BOTTOM - POSITION/LAYOUT COMPONENTS  *
		 ***************************************************************/

		//set x, y, width and height of the whole panel
		x = insets.left;
		y = insets.top;
		compWidth = getWidth() - insets.left - insets.right;
		compHeight = getHeight() - insets.top - insets.bottom;
		int paneWidth = compWidth;
		int paneHeight = compHeight;

		//set bounds of title label
		compWidth = titleLabel.getPreferredSize().width;
		compHeight = (int)titleLabel.getPreferredSize().getHeight();
		titleLabel.setBounds(x, y, compWidth, compHeight);
		y += compHeight;

		// set position of scroll pane
		if (scroller.getPreferredSize().width < MIN_LIST_WIDTH)
		{
			compWidth = MIN_LIST_WIDTH;
		}

		debugOut("scroller hieght " +
		(scroller.getPreferredSize().height) + " " + MIN_LIST_HEIGHT);
		// Height is the preferred height with a floor of 100, so an empty or short list still
		// shows a visible box.
		compHeight = (scroller.getPreferredSize().height < MIN_LIST_HEIGHT)?
			MIN_LIST_HEIGHT:scroller.getPreferredSize().height;

		// The 20 pixel offset leaves a gap under the title.
		scroller.setBounds(x, y + 20, compWidth, compHeight);
		scroller.doLayout();

		//set position of action button
		compWidth = MIN_BUTTON_WIDTH;
		compHeight = (int)actionButton.getPreferredSize().getHeight();
		// The buttons are right aligned as a pair with 15 pixels between them. For example, with
		// an inner width of 400 the action button starts at 400 - 135 = 265. Because paneWidth
		// excludes insets.left, the pair ends inset.left short of the right inner edge.
		x = Math.max(insets.left, paneWidth - ((2 * MIN_BUTTON_WIDTH) + MIN_X_SPACING));
		// This line never changes y, because the maximum of y + h and y is always y + h.
		y = Math.max((y + compHeight), y);
		y = Math.max((getHeight() - insets.bottom - (int)actionButton.getPreferredSize().getHeight()), (y + MIN_Y_SPACING));
		actionButton.setBounds(x, y, compWidth, compHeight);

		//set position of cancel button
		cancelButton.setBounds(x + MIN_BUTTON_WIDTH + MIN_X_SPACING, y, compWidth, compHeight);

		//set enabled state of action button
		if ((collections == null) || (collections.size() == 0) || (collectionList.getSelectedIndex() <= -1))
		{
			actionButton.setEnabled(false);
		}
		else
		{
			actionButton.setEnabled(true);
		}

		// set the size of the status label
		x = Math.min((x - insets.left), SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()),
		statusLabel.getText()));

		statusLabel.setBounds(insets.left, y, x, statusLabel.getPreferredSize().height);
		statusLabel.doLayout();
		// Resized after doLayout, keeping the capped width while taking the label's current
		// preferred height.
		statusLabel.setSize(x, statusLabel.getPreferredSize().height);

	}

	protected void constructComponents()
	{
		EmptyBorder panelBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border labelBorder = SimpleComponent.createUnderlineBorder();
		actionButton = SimpleComponent.createRolloverButton(actionButtonText, COMMAND_ACTION, this, 0);
		cancelButton = SimpleComponent.createRolloverButton("cancel", COMMAND_CANCEL, this, 0);
		titleLabel = SimpleComponent.createLabel(titleText, 4);
		titleLabel.setBorder(labelBorder);
		statusLabel = SimpleComponent.createLabel();

		scroller = new JScrollPane();
		collectionList = new JList(collections);
		collectionList.addListSelectionListener(this);
		collectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scroller.setViewportView(collectionList);

		setBorder(panelBorder);

		add(scroller);
		add(statusLabel);
		add(actionButton);
		add(cancelButton);
		add(titleLabel);
	}

	/**
	 * Method called when the action button is pressed
	 */
	protected boolean doAction()
	{
		return true;
	}

	/***********************************************************************
	 Reloads and refreshes personal collections list.

	**********************************************************************/

	protected void refreshCollectionList()
	{
		// The list model is replaced, so any previous selection is lost and the action button
		// follows the new selection.
		collections = (Vector)PersonalCollectionManager.getLocalPcNames();
		collectionList.setListData(collections);
		refreshScrollPane();
	}

	public void refreshScrollPane()
	{
		refreshScrollPane(scroller);
	}

	public void refreshScrollPane(JScrollPane pane)
	{
		// This assumes the viewport has a view, and getView returning null would throw here.
		pane.getViewport().getView().doLayout();
		pane.invalidate();
		pane.validate();
		pane.repaint();
		pane.getVerticalScrollBar().repaint();
		pane.getHorizontalScrollBar().repaint();
	}



	/// Listener methods

	/**
	 * Implementation of interface method for ActionListener. Handles all the basic events needed by the sub-components of
	 * this class.
	 */

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		debugOut("Received command: " + command);

		if (command.equals(COMMAND_ACTION))
		{
			doAction();
		}
		else if (command.equals(COMMAND_CANCEL))
		{
			parentWindow.switchToStartUpView();
		}
	}

	/**
	 * Implementation of interface method for ListSelectionListener. Enables the action button when a collection
	 * is selected in the list and disables it otherwise.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		//enable action buttion if a selection has been made
		if (collectionList.getSelectedIndex() > -1)
		{
			actionButton.setEnabled(true);
		}
		else
		{
			actionButton.setEnabled(false);
		}
	}

	/**
	 * Clears the status label
	 */
	public void clearStatus()
	{
		statusLabel.setText("");
		statusLabel.doLayout();
	}


	/**
	 * Asks the user for a directory using the native file dialog; returns null if the dialog is cancelled.
	 */
	protected File getDirPath(String status)
	{
		statusLabel.setText(status);
		// The layout and immediate repaint make the new status text visible before the modal
		// dialog blocks this thread.
		doLayout();

		repaint();
		Repainter.repaintImmediately();

		String title = "Specify Download Folder";

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			title = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");
		}

		// get the top level frame for a parent..
		FileDialog fileDialog = new FileDialog(SimpleComponent.getFrameParent(this),
		title,FileDialog.SAVE);

		// start in the last chosen directory, if any
		if(InsightUtilities.isNonEmpty(lastDirectoryPath))
		{
			fileDialog.setDirectory(lastDirectoryPath);
		}

		// A save dialog is used so the user can confirm a folder by entering it and accepting the
		// suggested name. Only the directory is kept from the result.
		fileDialog.setMode(FileDialog.SAVE);
		title = "Navigate into destination folder";

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			title = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NAVIGATE_TO_TARGET_FOLDER");
		}

		// The suggested file name is an instruction for the user, not a real file name.
		fileDialog.setFile(title);

		fileDialog.show();

		// Get the file selected
		if(fileDialog.getFile() != null)
		{
			// save the path for the next time we come into this method
			lastDirectoryPath = fileDialog.getDirectory();
			clearStatus();
			return(new File(lastDirectoryPath));
		}
		else
		{
			clearStatus();
			return(null);
		}
	}
}
