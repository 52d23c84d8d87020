package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Panel that sits on top of the table view split pane and displays the number of the page that is
 * being viewed and the total pages.
 */
public class TableViewTopPanel extends JPanel implements ActionListener {

	//horizontal and vertical spacing of the components in this panel
	protected static final int SPACING = 5;

	//the sizes of the buttons
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 45;

	protected static final ImageIcon PASSIVE_FIRST_PAGE_ICON =
		IconMaker.createImage("images/edit-passive-first-record.gif");
	protected static final ImageIcon ROLLOVER_FIRST_PAGE_ICON =
		IconMaker.createImage("images/edit-rollover-first-record.gif");
	protected static final ImageIcon SELECTED_FIRST_PAGE_ICON =
		IconMaker.createImage("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_PAGE_ICON =
		IconMaker.createImage("images/edit-passive-previous-record.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_PAGE_ICON =
		IconMaker.createImage("images/edit-rollover-previous-record.gif");
	protected static final ImageIcon SELECTED_PREVIOUS_PAGE_ICON =
		IconMaker.createImage("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_PAGE_ICON =
		IconMaker.createImage("images/edit-passive-next-record.gif");
	protected static final ImageIcon ROLLOVER_NEXT_PAGE_ICON =
		IconMaker.createImage("images/edit-rollover-next-record.gif");
	protected static final ImageIcon SELECTED_NEXT_PAGE_ICON =
		IconMaker.createImage("images/edit-selected-next-record.gif");

	protected static final ImageIcon PASSIVE_LAST_PAGE_ICON =
		IconMaker.createImage("images/edit-passive-last-record.gif");
	protected static final ImageIcon ROLLOVER_LAST_PAGE_ICON =
		IconMaker.createImage("images/edit-rollover-last-record.gif");
	protected static final ImageIcon SELECTED_LAST_PAGE_ICON =
		IconMaker.createImage("images/edit-selected-last-record.gif");

	//buttons for each of the controls
	protected JButton firstPageButton;
	protected JButton prevPageButton;
	protected JButton nextPageButton;
	protected JButton lastPageButton;

	//the label that displays the current page and total pages
	protected JLabel pageLabel;

	//our parent class
	protected TableView tableView;

	//the label that pops up when a new entity is created
	protected JLabel newEntityLabel;

	/**
	 * Prints a debug statement with the name of the class appended to the beginning
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Prints a debug statement with the name of the class appended to the beginning
	 *
	 * @param debugLevel the debug level
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("TableViewPanel: " + msg, debugLevel);
	}


	/**
	 * Creates a new TableViewTopPanel object
	 *
	 * @param tableView our parent class
	 */
	public TableViewTopPanel(TableView tableView)
	{
		super(null);

		this.tableView = tableView;

		// Clicks on this panel clear the editor window's status message.
		addMouseListener(tableView.getDataEditorWindow().getClearMessageManager().
			getClearMessageMouseListener());

		firstPageButton = MedeComponentFactory.createImageButton(PASSIVE_FIRST_PAGE_ICON,
			ROLLOVER_FIRST_PAGE_ICON, SELECTED_FIRST_PAGE_ICON,
			TableView.COMMAND_FIRST_PAGE, null, this);

		prevPageButton = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_PAGE_ICON,
			ROLLOVER_PREVIOUS_PAGE_ICON, SELECTED_PREVIOUS_PAGE_ICON,
			TableView.COMMAND_PREV_PAGE, null, this);

		nextPageButton = MedeComponentFactory.createImageButton(PASSIVE_NEXT_PAGE_ICON,
			ROLLOVER_NEXT_PAGE_ICON, SELECTED_NEXT_PAGE_ICON,
			TableView.COMMAND_NEXT_PAGE, null, this);

		lastPageButton = MedeComponentFactory.createImageButton(PASSIVE_LAST_PAGE_ICON,
			ROLLOVER_LAST_PAGE_ICON, SELECTED_LAST_PAGE_ICON,
			TableView.COMMAND_LAST_PAGE, null, this);

		// The padding spaces only affect the label's first size; setButtonStates replaces the
		// text.
		pageLabel = MedeComponentFactory.createLabel("      " +
			MedeResources.TABLE_VIEW_PAGE_LABEL + "     ");

		newEntityLabel = MedeComponentFactory.createLabel(
			MedeResources.ENTITY_EDITOR_NEW_ENTITY_LABEL);

		newEntityLabel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.white, 1), BorderFactory.createEmptyBorder(0, 2,
			0, 2)));

		newEntityLabel.setVisible(false);

		// Child order here is the order getPreferredSize stacks their heights.
		add(newEntityLabel);
		add(firstPageButton);
		add(prevPageButton);
		add(pageLabel);
		add(nextPageButton);
		add(lastPageButton);
	}

	/**
	 * Overridden so that the container holding us doesn't shrink us too small
	 *
	 * @return The preferred size of this component
	 */
	public Dimension getPreferredSize()
	{
		Dimension returnDimension = getSize();

		//if we're being displayed in a scroll pane...
		if(getParent() instanceof JViewport)
			returnDimension.width = ((JViewport)getParent()).getExtentSize().width;

		//get our insets
		Insets insets = getInsets();

		//initialize our height to the insets
		returnDimension.height = insets.top + insets.bottom;
		int myWidth = (returnDimension.width - insets.left) - insets.right;

		//iterate over the components we contain
		Component[] children = getComponents();

		//loop through all the components adding to the height
		for(int i = 0; i < children.length; i++)
		{
			children[i].setSize(myWidth, 0);
			children[i].doLayout();
			// Preferred height is a vertical stack of all children plus SPACING each, though
			// doLayout lays them out in one row.
			int compHeight = (children[i].getHeight() + SPACING);

			returnDimension.height += compHeight;
		}

		return returnDimension;
	}

	/**
	 * Lays out the components
	 * FIXME: make this class *much* more sane and have it run
	 * on the preferred sizes of the components instead of just
	 * assuming they look OK
	 */
	public void doLayout()
	{
		//get our insets
		Insets insets = getInsets();
		int currX = insets.left;
		int currY = insets.top;
		int totalWidth = (getWidth() - insets.left) - insets.right;
		int totalHeight = (getHeight() - insets.top) - insets.bottom;

		// These are integer divisions before the Double wrapper, so fractions are already dropped;
		// e.g. width 801 gives 400.
		int centerPanel = new Double(totalWidth / 2).intValue();
		// Centres the buttons vertically; with a 30 high area and 20 high buttons, buttonY = 15 -
		// 10 = 5.
		int buttonY = new Double(totalHeight / 2).intValue() -
			new Double(BUTTON_HEIGHT / 2).intValue();
		int currentButtonX = 0, labelWidth = 0, labelOffset = 200;
		int xShift=50;

		//compute the width of the label string as it appears on the button
		Toolkit myKit = Toolkit.getDefaultToolkit();
		FontMetrics myFontMetrics = null;
		myFontMetrics = myKit.getFontMetrics(pageLabel.getFont());
		labelWidth = SwingUtilities.computeStringWidth(myFontMetrics, pageLabel.getText());

		//position the components
		currentButtonX = centerPanel - new Double((labelOffset + labelWidth) / 2).intValue();
		firstPageButton.setBounds(currentButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		// Each step is 50, leaving a 5 pixel gap after a 45 wide button.
		currentButtonX += xShift;

		prevPageButton.setBounds(currentButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		currentButtonX += xShift;

		pageLabel.setBounds(currentButtonX, buttonY, labelWidth, pageLabel.getPreferredSize().height);
		currentButtonX += (labelWidth + SPACING);

		nextPageButton.setBounds(currentButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		currentButtonX += xShift;

		lastPageButton.setBounds(currentButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		currentButtonX += xShift;

		//place the new entity label at the right boundary if there is room, otherwise the new
		//entity label extends from the end of the buttons to the extreme right boundary
		myKit = Toolkit.getDefaultToolkit();
		myFontMetrics = null;
		myFontMetrics = myKit.getFontMetrics(newEntityLabel.getFont());
		labelWidth = SwingUtilities.computeStringWidth(myFontMetrics, newEntityLabel.getText());

		// The label fits flush right (2 pixels in) only if it starts at or after the end of the
		// buttons; otherwise it is squeezed into the space left and may get zero or negative
		// width.
		if(totalWidth - newEntityLabel.getPreferredSize().width >= currentButtonX)
		{
			newEntityLabel.setBounds(totalWidth - newEntityLabel.getPreferredSize().width - 2,
				buttonY, newEntityLabel.getPreferredSize().width,
				newEntityLabel.getPreferredSize().height);
		}
		else//no room
		{
			newEntityLabel.setBounds(currentButtonX, buttonY, (totalWidth - currentButtonX) -
				SPACING - 2, newEntityLabel.getPreferredSize().height);
		}

		//set the states of the buttons and the page label
		setButtonStates();

	}

	/**
	 * Enables or disables the paging buttons, depending on whether or not there are pages in the
	 * direction that the buttons represent
	 */
	public void setButtonStates()
	{
		//if there are results...
		if(tableView.getTotalPages() > 0)
		{
			//if there are page to the left of us
			if(tableView.getCurrentPageNumber() > 0)
			{
				//enable the "back" buttons
				firstPageButton.setEnabled(true);
				prevPageButton.setEnabled(true);
			}
			else//the current page is the first page- disable the back buttons
			{
				firstPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
			}

			//if there are more pages to the right of us
			if((tableView.getCurrentPageNumber() < (tableView.getTotalPages() - 1)) &&
				(tableView.getTotalPages() > 0))
			{
				//enable the "forward" buttons
				nextPageButton.setEnabled(true);
				lastPageButton.setEnabled(true);
			}
			else//the current page is the last page- disable the forward buttons
			{
				nextPageButton.setEnabled(false);
				lastPageButton.setEnabled(false);
			}
		}
		else//we have no results- disable all the buttons
		{
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
		}

		String currentPageStr;

		// With no pages the label shows "0 of 0"; otherwise the 0-based page is shown as 1-based.
		if(tableView.getTotalPages() == 0)
			currentPageStr = (new Integer(tableView.getCurrentPageNumber())).toString();
		else
			currentPageStr = (new Integer(tableView.getCurrentPageNumber() + 1)).toString();

		String[] insertStrs = { currentPageStr,
							(new Integer(tableView.getTotalPages())).toString() };

		pageLabel.setText(MedeResources.get(MedeResources.TABLE_VIEW_PAGE_LABEL, insertStrs));

		//if our current entity is temporary...
		if((tableView.getCurrentEntity() != null) &&
			Entity.isTempEntityID(tableView.getCurrentEntity().getEntityID()))
		{
			//display the "new entity" label
			newEntityLabel.setVisible(true);
		}
		else//non-temp entity
		{
			//hide the "new entity" label
			newEntityLabel.setVisible(false);
		}
	}

	/**
	 * Listens for navigation buttons being pressed, and calls the appropriate update method on
	 * the TableView that owns this panel.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();

		debugOut(command);

		//if this is a page navigation command
		if(command.equals(TableView.COMMAND_FIRST_PAGE))
			tableView.getFirstPage();
		else if(command.equals(TableView.COMMAND_PREV_PAGE))
			tableView.getPreviousPage();
		else if(command.equals(TableView.COMMAND_NEXT_PAGE))
			tableView.getNextPage();
		else if(command.equals(TableView.COMMAND_LAST_PAGE))
			tableView.getLastPage();
	}
}
