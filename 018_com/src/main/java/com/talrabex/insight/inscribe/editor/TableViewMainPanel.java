package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

/**
 * The panel within the table editor screen where the two main components- the editable field panel
 * and the entity table are displayed.
 */
public class TableViewMainPanel extends JPanel {

	//horizontal and vertical spacing of the components in this panel
	protected static final int SPACING = 0;

	//scroller containing the entity editor panel
	protected JScrollPane entityScroller;

	//scroller containing the table of entities
	protected JScrollPane tableScroller;

	//split pane where the entity editor panel and the table are both docked
	protected JSplitPane splitPane;

	//top and bottom panels
	protected TableViewTopPanel topPanel;
	protected EditorViewBottomPanel bottomPanel;

	//panel displayed when the entity table editor is locked out (cause somebody is editing)
	protected EditorViewLockPanel lockCoverPanel;

	//our loving parent
	protected TableView tableView;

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
		Debug.debugOut("TableViewMainPanel: " + msg, debugLevel);
	}

	//true if we've been initialized
	public boolean initialized = false;

	/**
	 * Creates a new TableViewMainPanel object
	 *
	 * @param tableView our loving parent
	 * @param entityScroller scroller containing the entity editor panel
	 * @param topPanel top panel that displays the page numbers
	 * @param bottomPanel where the delete button lives
	 * @param tableScroller scroller containing the table of entities
	 */
	public TableViewMainPanel(TableView tableView, JScrollPane entityScroller,
		TableViewTopPanel topPanel, EditorViewBottomPanel bottomPanel, JScrollPane tableScroller)

	{
		super(null);

		//put a black line on the right side
		setBorder(BorderFactory.createMatteBorder(0,0,0,1,Color.black));

		this.entityScroller = entityScroller;
		this.topPanel = topPanel;
		this.bottomPanel = bottomPanel;
		this.tableView = tableView;
		this.tableScroller = tableScroller;

		//create the cover panel
		lockCoverPanel = new EditorViewLockPanel();
		lockCoverPanel.setVisible(false);
		// The cover panel is added at index 0 so it is first in z-order and paints above the split
		// pane when both overlap.
		add(lockCoverPanel, 0);

		//create the split pane
		splitPane = new JSplitPane();
		// The split pane is vertical: the table scroller sits above, the entity editor scroller
		// below, so the lock cover's position is derived from the top component's height.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroller, entityScroller);

		//add the panels to this component
		add(splitPane, BorderLayout.CENTER);
		add(topPanel);
		add(bottomPanel);

		// Layout stays null (the BorderLayout.CENTER constraint above is ignored); every child is
		// placed by hand in doLayout.
		setLayout(null);
	}

	/**
	 * Overridden so that the container holding us doesn't shrink us too small
	 *
	 * @return The preferred size of this component
	 */
	public Dimension getPreferredSize()
	{
		// getSize returns a copy, so changing width and height here does not resize this panel.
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
			// Each child gets zero height before its own layout, so the summed height reflects
			// what the child sets for itself, not a stale size.
			children[i].setSize(myWidth, 0);
			children[i].doLayout();
			int compHeight = (children[i].getHeight() + SPACING);

			returnDimension.height += compHeight;
		}

		return returnDimension;
	}

	/**
	 * Lays out the components
	 */
	public void doLayout()
	{
		//get our insets
		Insets insets = getInsets();
		int currX = insets.left;
		int currY = insets.top;
		int totalWidth = (getWidth() - insets.left) - insets.right;
		int totalHeight = (getHeight() - insets.top) - insets.bottom;

		//position the top panel
		topPanel.setBounds(currX, currY, totalWidth, tableView.TOP_PANEL_HEIGHT);

		//move the Y position
		currY += (tableView.TOP_PANEL_HEIGHT);
		// The split pane gets whatever height is left after the fixed top and bottom bands, but
		// never less than MIDDLE_PANEL_MIN_HEIGHT; below that the bottom panel is pushed past the
		// visible area.
		totalHeight -= (tableView.TOP_PANEL_HEIGHT + tableView.BOTTOM_PANEL_HEIGHT);

		if(totalHeight < tableView.MIDDLE_PANEL_MIN_HEIGHT)
			totalHeight = tableView.MIDDLE_PANEL_MIN_HEIGHT;

		//position the split pane
		splitPane.setBounds(currX, currY, totalWidth, totalHeight);

		// The split pane is laid out now so its height and children's heights are current for the
		// cover calculations below.
		splitPane.doLayout();
		currY += splitPane.getHeight();

		//initialize the split pane divider to be half way down the split pane
		if(!initialized && isVisible())
		{
			// Done once, and only once visible, so later relayouts keep the divider where the user
			// dragged it; e.g. a middle height of 400 puts it at 200.
			splitPane.setDividerLocation(totalHeight / 2);

			initialized = true;
		}

		//position the bottom panel
		bottomPanel.setBounds(currX, currY, totalWidth, tableView.BOTTOM_PANEL_HEIGHT);
		// With no split children both stay 0, giving the cover a zero-height box at the panel's
		// top.
		int coverHeight=0, coverY=0;

		if(splitPane != null)
		{
			if(splitPane.getBottomComponent() != null)
				coverHeight = splitPane.getBottomComponent().getHeight();

			if(splitPane.getTopComponent() != null)
			{
				// The cover's top equals the top band plus the table's height plus the divider,
				// i.e. the top edge of the entity editor.
				coverY = insets.top + tableView.TOP_PANEL_HEIGHT +
					splitPane.getTopComponent().getHeight() + splitPane.getDividerSize();
			}
		}

		//if our editor panel is locked...
		if(tableView.isEntityLockedOut())
		{
			//place the cover panel over the field editor panel only
			lockCoverPanel.setBounds(currX, coverY, totalWidth, coverHeight);
			// The cover hides only the entity editor, leaving the table and page controls usable.
			lockCoverPanel.setVisible(true);
			lockCoverPanel.doLayout();
		}
		else
		{
			//if the entity is deleted
			if((tableView.getCurrentEntity() != null) &&
				(tableView.getCurrentEntity().getEntityStatus() == Entity.STATUS_DELETED))
			{
				//alter the lock cover exception text
				lockCoverPanel.setLockExceptionText(MedeResources.get(
					MedeResources.ENTITY_EDITOR_DELETE_LOCK_WARNING,
					tableView.getCurrentEntity().getEntityType().getDisplayName()));

				//place the cover panel over the field editor panel only
				lockCoverPanel.setBounds(currX, coverY, totalWidth, coverHeight);
				// A status of 1 is treated as deleted; the same cover is reused with a delete
				// warning instead of lock text.
				lockCoverPanel.setVisible(true);
				lockCoverPanel.doLayout();

			}
			else//unlocked state-just make the cover panel meaningless
			{
				// Zero bounds as well as hiding keep the cover from intercepting mouse events over
				// the editor.
				lockCoverPanel.setBounds(0,0,0,0);
				lockCoverPanel.setVisible(false);
			}
		}

	}


	/**
	 * Passes on the MedeEntityLockException so that the cover panel can extract the exception's
 	 * details for the log/error messages
 	 *
 	 * @param ex the lock exception
 	 */
 	public void setLockExceptionText(MedeEntityLockException ex)
 	{
 		// These overloads only forward to the cover panel; they do not show it, which happens on
 		// the next layout.
 		lockCoverPanel.setLockExceptionText(ex);
 	}

 	/**
 	 * Sets the text that will be displayed in the panel that covers up the other visual components
 	 * in this window when a MedeEntityLockException is thrown by the servlet
 	 */
 	public void setLockExceptionText(String msg)
 	{
 		 lockCoverPanel.setLockExceptionText(msg);
 	}

 	/**
 	 * Sets the text that will be displayed as a success when attempting to unlock an
 	 * entity
 	 */
 	public void setLockExceptionText(String msg, EntityKey entityKey)
 	{
 		 lockCoverPanel.setLockExceptionText(msg, entityKey);
 	}

 	/**
 	 * Retrieve the table-editor splitpane
 	 */
 	public JSplitPane getSplitPane() {
 		// Callers can use this to read or move the divider position.
 		return splitPane;
 	}
}
