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

/**
 * Base for personal collection panels that have a title, a status line and action and cancel
 * buttons placed by hand. Subclasses override doAction to run the action button's work.
 */
public abstract class AbstractPCPanel extends JPanel implements ActionListener
{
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

	protected JButton actionButton;
	protected JButton cancelButton;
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
		Debug.debugOut("AbstractPCPanel: " + msg, debugLevel);
	}

	protected String actionButtonText = "", titleText = "";


	/**
	  * Constructs a panel with the given parent window, title and action button text.
	  */

	public AbstractPCPanel(PersonalCollectionMainWindow parentWindow, String titleText, String actionText)
	{
		// A null layout manager means nothing moves unless doLayout sets bounds, so each added
		// component must be placed there.
		super(null);

		this.titleText = titleText;
		this.actionButtonText = actionText;
		this.parentWindow = parentWindow;

		 // This runs before any subclass field initializers, so an overriding constructComponents
		 // cannot yet rely on subclass fields.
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

		//set position of action and cancel buttons
		x = Math.max((getWidth() - insets.right - MIN_BUTTON_WIDTH), (insets.left + MIN_X_SPACING));
		// Buttons sit on the bottom inset but never above 15 pixels below the title, so on a short
		// panel they overlap the bottom edge rather than the title.
		y = Math.max((getHeight() - insets.bottom - (int)actionButton.getPreferredSize().getHeight()), (y + MIN_Y_SPACING));
		compWidth = MIN_BUTTON_WIDTH;
		compHeight = (int)actionButton.getPreferredSize().getHeight();
		// Action sits 60 plus a fixed 20 pixel gap left of cancel.
		actionButton.setBounds((x - MIN_BUTTON_WIDTH - 20), y, compWidth, compHeight);
		cancelButton.setBounds(x, y, compWidth, compHeight);


		// set the size of the status label
		compWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()),statusLabel.getText());
		// The status label's y is the inner height, not an offset from the top inset, so it lands
		// inset.top pixels above the bottom inner edge. Its width is the pixel width of its
		// current text, so doLayout must run again after the text changes.
		statusLabel.setBounds(insets.left, paneHeight, compWidth, statusLabel.getPreferredSize().height);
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

		setBorder(panelBorder);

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
			// The boolean result of doAction is ignored here.
			doAction();
		}
		else if (command.equals(COMMAND_CANCEL))
		{
			parentWindow.switchToStartUpView();
		}
	}

}
