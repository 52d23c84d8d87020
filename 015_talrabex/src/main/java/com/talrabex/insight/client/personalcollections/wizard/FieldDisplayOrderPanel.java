package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *	Lets the user change the display order of the fields by moving them up or down.
 */
public class FieldDisplayOrderPanel extends AbstractWizardPanel implements ActionListener
{
	/** Border width (on all sides) of this panel. */
	public static final int BORDER_WIDTH = 25;

	/** The minimum x spacing between components displayed on this panel. */
	public static final int MIN_X_SPACING = 15;

	/** The minimum y spacing between components displayed on this panel. */
	public static final int MIN_Y_SPACING = 15;

	/** The minimum width for the move up and move down buttons. */
	public static final int MIN_BUTTON_WIDTH = 100;

	/** The minimum width for the scroll pane on this panel. */
	public static final int MIN_SCROLL_PANE_WIDTH = 200;

	/** The minimum height for the scroll pane on this panel. */
	public static final int MIN_SCROLL_PANE_HEIGHT = 60;

	/** Extra x padding for the scroll pane. */
	public static final int X_PADDING = 40;

	/** The command to use for the Move Up button. */
	public static final String COMMAND_MOVE_UP = "command-move-up";

	/** The command to use for the Move Down button. */
	public static final String COMMAND_MOVE_DOWN = "command-move-down";


	protected JLabel mTitleLabel;
	protected JList mJList;
	protected JScrollPane mScrollPane;
	protected JButton mMoveUpButton;
	protected JButton mMoveDownButton;

	/**
	 * The same List object passed to setFieldList. The move buttons swap entries in it directly,
	 * so the caller sees the new order without copying anything back.
	 */
	protected List mFieldList;

	/**
	 *  Prints a debug string preceeded by debugging information for this class.
	 *
	 *@param  string  The string to be printed
	 */
	public static void debugOut(String string)
	{
		// Messages logged without an explicit level go out at debug level 2.
		debugOut(string, 2);
	}

	/**
	 *  Prints a debug string preceeded by debugging information for this class.
	 *
	 *@param  string  The string to be printed
	 *@param  level   The debug level
	 */
	public static void debugOut(String string, int level)
	{
		Debug.debugOut("FieldOrderPanel: " + string, level);
	}

	/**
	* 	Constructor.
	*
	* 	@param wizard The wizard this panel is associated with.
	*/
	public FieldDisplayOrderPanel(Wizard wizard)
	{
		super(wizard);
		constructComponents();
	}

	/**
	* 	Layout the components on this panel.
	*/
	public void doLayout()
	{
		Insets insets = getInsets();

		// We need to take any existing insets into account, too.

		int x = insets.left;
		int y = insets.top;

		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		int x2;
		int y2;
		int width2;
		int height2;

		int scrollPaneAvailableWidth = width;
		int scrollPaneAvailableHeight = height;

		// Configure and position the title label.

		x = insets.left;
		y = insets.top;
		width = (int)mTitleLabel.getPreferredSize().getWidth();
		height = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(x, y, width, height);

		// Configure and position the scroll pane.

		x = insets.left + X_PADDING;
		// This uses the title label's height as set just above, so the title must be placed first.
		y = insets.top + mTitleLabel.getHeight() + MIN_Y_SPACING;
		// The list gets whatever width is left after the button column and padding, but never less
		// than MIN_SCROLL_PANE_WIDTH. For example, 500 available minus a 100-wide button and 80
		// padding, with zero insets, gives 320.
		width = Math.max((scrollPaneAvailableWidth - mMoveUpButton.getWidth() - (X_PADDING * 2)) - insets.left - insets.right, MIN_SCROLL_PANE_WIDTH);
		// This also reads the title height set above. If the panel is too short, the height is
		// held at MIN_SCROLL_PANE_HEIGHT, and the pane may then extend past the bottom edge.
		height = Math.max((scrollPaneAvailableHeight - mTitleLabel.getHeight() - MIN_Y_SPACING), MIN_SCROLL_PANE_HEIGHT);
		mScrollPane.setBounds(x, y, width, height);

		// Configure and position the move up and move down buttons.

		x2 = x + mScrollPane.getWidth() + X_PADDING;
		// The Move Up button's bottom edge sits MIN_Y_SPACING above the pane's vertical midpoint.
		// With Move Down placed MIN_Y_SPACING below it, the pair sits near the middle of the list.
		y2 = y + (mScrollPane.getHeight() / 2) - (int)mMoveUpButton.getPreferredSize().getHeight() - MIN_Y_SPACING;

		width2 = MIN_BUTTON_WIDTH;
		height2 = (int)mMoveUpButton.getPreferredSize().getHeight();
		mMoveUpButton.setBounds(x2, y2, width2, height2);

		// Place the move down button beneath the move up button.

		y2 = y2 + mMoveUpButton.getHeight() + MIN_Y_SPACING;

		width2 = MIN_BUTTON_WIDTH;
		height2 = (int)mMoveDownButton.getPreferredSize().getHeight();
		mMoveDownButton.setBounds(x2, y2, width2, height2);
	}

	/**
	* 	Initialize and configure the components on this panel.
	*/
	protected void constructComponents()
	{
		WizardComponentFactory cf = getComponentFactory();
		EmptyBorder emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border underlineBorder = cf.createUnderlineBorder();

		// Construct the labels.

		mTitleLabel = cf.createLabel("Field Display Order");
		mTitleLabel.setBorder(underlineBorder);

		// Construct the list components.

		mJList = cf.createList();
		mScrollPane = cf.createScrollPane(mJList);

		// Construct the Move Up and Move Down buttons.

		mMoveUpButton = cf.createRolloverButton("move up", COMMAND_MOVE_UP, this, 0);
		mMoveDownButton = cf.createRolloverButton("move down", COMMAND_MOVE_DOWN, this, 0);

		// Configure this panel and add all of the components.

		setBorder(emptyBorder);

		add(mTitleLabel);
		add(mScrollPane);
		add(mMoveUpButton);
		add(mMoveDownButton);
	}

	/**
	* Returns the list of Fields available to display.
	*
	* @return The list of Fields available to display.
	*/
	protected List getFieldList()
	{
		return mFieldList;
	}

	/**
	* Sets the list of Fields available to display.
	*
	* @param fieldList The list of Fields available to display.
	*/
	protected void setFieldList(List fieldList)
	{
		mFieldList = fieldList;

		// Update the contents of the JList.

		mJList.removeAll();
		// The cast requires the caller to pass a Vector; any other List type throws
		// ClassCastException. A JList built from a Vector reads that same Vector, so in-place
		// swaps show up in the list.
		mJList.setListData((Vector)fieldList);
	}

	/**
	* Moves the selected Field one position up or down in the list.
	*/
	private void adjustList(String theEvent)
	{
		// getSelectedIndex returns -1 when nothing is selected, and then no move happens.
		int selectedIndex = mJList.getSelectedIndex();

		if (selectedIndex != -1)
		{
			int updateIndex = 0;
			boolean doUpdate = false;

			if (theEvent.equals(COMMAND_MOVE_UP))
			{
			    // Moving up from index 0 gives -1, so the top entry stays where it is.
			    updateIndex = selectedIndex - 1;
			    if (updateIndex >= 0)
			       doUpdate = true;
			}
			else
			if (theEvent.equals(COMMAND_MOVE_DOWN))
			{
			    updateIndex = selectedIndex + 1;
			    // Moving down from the last index reaches size(), so the bottom entry stays where
			    // it is.
			    if (updateIndex < mFieldList.size())
			       doUpdate = true;
			}

			if (doUpdate)
			{
				// Get the values...
				Object float_priorEntry  = mFieldList.get(selectedIndex);
				Object float_nextEntry  =  mFieldList.get(updateIndex);

				// Swap the two entries in the list...
				mFieldList.set(updateIndex, float_priorEntry);
				mFieldList.set(selectedIndex, float_nextEntry);

				// Keep the moved entry selected and visible...
				mJList.setSelectedIndex(updateIndex);
				mJList.ensureIndexIsVisible(updateIndex);
			}
		}
	}

	/**
	 *  Called when an action event is generated by the panel buttons.
	 *
	 *@param  event  The action event that caused this method to be called
	 */
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();

		// Any other action command is ignored.
		if (command.equals(COMMAND_MOVE_UP))
		{
			debugOut("actionPerformed command[" + COMMAND_MOVE_UP + "]");
			adjustList(COMMAND_MOVE_UP);
		}
		else if (command.equals(COMMAND_MOVE_DOWN))
		{
			debugOut("actionPerformed command[" + COMMAND_MOVE_DOWN + "]");
			adjustList(COMMAND_MOVE_DOWN);
		}
	}


}
