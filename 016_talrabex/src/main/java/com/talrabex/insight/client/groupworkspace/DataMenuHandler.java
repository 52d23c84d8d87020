package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.datawindow.DataUpdater;
import com.talrabex.insight.client.datawindow.DataWindowTabPanel;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 *  DataMenuHandler controls what data is displayed in the side panel when the DATA menu button
 *  is clicked.<p>
 *
 *  The data is shown in a DataWindowTabPanel, with the current thumbnail displayed below it.<p>
 */
public class DataMenuHandler extends JPanel implements MenuHandler
{
	/** Move to the next thumbnail in the selection */
	protected static final String CMD_NEXT_SELECTION = "next-selection";

	/** Move to the previous thumbnail in the selection */
	protected static final String CMD_PREV_SELECTION = "previous-selection";

	/** Show the resized data window */
	protected static final String CMD_RESIZE_DATA_WINDOW = "resize-data-window";


	protected static final ImageIcon RIGHT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-right-arrow.gif");
	protected static final ImageIcon LEFT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-left-arrow.gif");

	protected static final ImageIcon ROLLOVER_RIGHT_ARROW = CoreUtilities.getIcon("images/rollover-right-arrow.gif");
	protected static final ImageIcon ROLLOVER_LEFT_ARROW = CoreUtilities.getIcon("images/rollover-left-arrow.gif");

	protected static final ImageIcon PASSIVE_DATA_WINDOW_ICON = CoreUtilities.getIcon("images/passive-resize-data-window.gif");
	protected static final ImageIcon ROLLOVER_DATA_WINDOW_ICON = CoreUtilities.getIcon("images/rollover-resize-data-window.gif");

	/** The GroupWorkspaceMenu that owns this handler */
	protected GroupWorkspaceMenu gMenu;

	/** The DataUpdater, responsible for downloading and displaying data in the content panel */
	protected DataUpdater dataUpdater;

	/** holds the data menu arrow buttons */
	protected JPanel dataButtonPanel;

	/** tells the user that no thumbnails are selected */
	protected JLabel noMediaSelected;

//--Data Content Panels------------------------------------------------------------------------------

	/** holds the contents of the dataContentHolder panel */
	protected DataWindowTabPanel dataContentPanel = null;

	/** holds resize button */
	protected JPanel dataWindowResizePanel;

	/** contains the button that, when clicked, resizes the datawindow */
	protected JButton dataWindowResizeButton = null;

	/** the panel that holds either the data content panel or the no-selection message */
	protected JPanel dataContentHolder;

	/** used to keep the active thumbnail centered on the screen or scale it accordingly */
	protected JLabel thumbnailLabel;

	/** the divider line between the content and the thumbnail panel */
	protected JLabel dataDivider;

	/** the selected thumbnail, if thumbnails are selected
	  this is also the thumbnail currently in the description panel */
	protected GroupThumbnail dataCurrentThumbnail;

	/** the right arrow button */
	protected JButton rightArrowButton;

	/** the left arrow button */
	protected JButton leftArrowButton;

//---Constructor-------------------------------------------------------------------------------------------

	public static void debugOut(String s)
	{
		// Level 2 is the default verbosity for this handler's messages; the two-argument form lets
		// callers choose another level.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DataMenuHandler: " + s, level);
	}

	/**
	  * Constructor for this handler.  It sets up its internal components and adds them
	  * to this panel.
	  *
	  * @param parentGroupMenu	the parent GroupWorkspaceMenu object
	  */
	public DataMenuHandler(GroupWorkspaceMenu parentGroupMenu)
	{
		// A null layout manager means the children get no automatic placement; doLayout below sets
		// every bound by hand, so a new child must be given bounds there or it stays at zero size.
		super(null);
		setOpaque(false);
		// These insets are subtracted in doLayout only for the content holder; the thumbnail,
		// divider and resize strip span the full getWidth().
		setBorder(new EmptyBorder(2, 3, 2, 3));

		gMenu = parentGroupMenu;

		// This panel holds the data that's displayed when the DATA button is clicked
		dataContentHolder = new JPanel(new BorderLayout(0, 0));
		dataContentHolder.setOpaque(false);

		// This panel holds the button for resizing the window each time data is displayed
		dataWindowResizePanel = new JPanel(new BorderLayout(0, 0));
		dataWindowResizePanel.setOpaque(false);

		dataDivider = new JLabel();
		dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
		dataDivider.setOpaque(true);

		thumbnailLabel = new JLabel();
		thumbnailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		thumbnailLabel.setVerticalAlignment(SwingConstants.CENTER);

		add(dataContentHolder);
		add(dataWindowResizePanel);
		add(dataDivider);
		add(thumbnailLabel);

		// The button's action command is routed through the parent menu, which passes
		// CMD_RESIZE_DATA_WINDOW back to handleCommand.
		dataWindowResizeButton = GroupWorkspaceMenu.createRolloverButton(PASSIVE_DATA_WINDOW_ICON,
				ROLLOVER_DATA_WINDOW_ICON, CMD_RESIZE_DATA_WINDOW, parentGroupMenu);

		// Both branches leave noMediaSelected as a JLabel, so the styling after this block applies
		// to either kind of label.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			noMediaSelected = new LocaleAwareJLabel(new ResourceBundleString[] {
										new KeyString("T_NO_THUMBS_SELECTED")}, SwingConstants.LEFT);
			((LocaleAwareJLabel)noMediaSelected).setFont("D_TEXT_FONT");
		}
		else
		{
			noMediaSelected = new JLabel("No thumbnails selected.");
			noMediaSelected.setFont(CollectionConfiguration.TEXT_FONT);
		}

		noMediaSelected.setOpaque(false);
		noMediaSelected.setForeground(CollectionConfiguration.TEXT_COLOR);
		// The 34-pixel top border pushes the message down from the top of the content holder.
		noMediaSelected.setBorder(new EmptyBorder(34,10,0,0));
		noMediaSelected.setVerticalAlignment(SwingConstants.TOP);
		noMediaSelected.setHorizontalAlignment(SwingConstants.LEFT);

		// make the arrow controls
		rightArrowButton = GroupWorkspaceMenu.createRolloverButton(RIGHT_ARROW_IMAGE, ROLLOVER_RIGHT_ARROW, CMD_NEXT_SELECTION, parentGroupMenu);
		leftArrowButton = GroupWorkspaceMenu.createRolloverButton(LEFT_ARROW_IMAGE, ROLLOVER_LEFT_ARROW, CMD_PREV_SELECTION, parentGroupMenu);

		// NoLayoutPanel places children only at the locations set below, so the arrows must be
		// positioned explicitly.
		dataButtonPanel = new NoLayoutPanel();
		dataButtonPanel.setOpaque(false);
		dataButtonPanel.add(leftArrowButton);
		dataButtonPanel.add(rightArrowButton);

		// manually set the locations of the arrows
		leftArrowButton.setLocation(10, 4);
		// With the left arrow at x=10, this 20-pixel offset assumes each arrow icon is no wider
		// than 20 pixels, or the two would overlap.
		rightArrowButton.setLocation(30, 4);
	}

//---Layout things------------------------------------------------------------------------------

	/**
	  * Called when one of this panel's components is resized, and lays out the container's various
	  * subcomponents.
	  */
	public void doLayout()
	{
		// The panel is stacked from the bottom up: thumbnail (210), divider (1), resize strip
		// (25), and the data holder takes whatever height is left. For a panel 600 high with
		// insets of 2 top and bottom, height is 596, so the thumbnail sits at y=386, the divider
		// at 385, the resize strip at 360, and the holder spans y=2 with height 358.
		final int THUMB_LABEL_HEIGHT = 210;
		final int DIVIDER_HEIGHT = 1;
		final int RESIZE_PANEL_HEIGHT = 25;

		Insets insets = getInsets();
		int xPos = 0;
		int yPos = 0;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// position the thumbnail panel
		thumbnailLabel.setBounds(xPos, (height - THUMB_LABEL_HEIGHT), getWidth(), THUMB_LABEL_HEIGHT);
		// Each stage reads the y of the stage below it, so this order must be kept; reordering
		// would place a child from a stale bound.
		thumbnailLabel.doLayout();

		// position the divider bar
		dataDivider.setBounds(xPos, (thumbnailLabel.getY() - DIVIDER_HEIGHT), getWidth(), DIVIDER_HEIGHT);

		// position the resize panel
		dataWindowResizePanel.setBounds(xPos, (dataDivider.getY() - RESIZE_PANEL_HEIGHT), getWidth(), RESIZE_PANEL_HEIGHT);
		dataWindowResizePanel.doLayout();

		// position the data panel
		dataContentHolder.setBounds(insets.left, insets.top, width, (dataWindowResizePanel.getY() - insets.top));
		dataContentHolder.doLayout();
	} // doLayout


	/**
	  * Returns the current thumbnail associated with this data panel
	  *
	  * @return	The current thumbnail associated with this handler
	  */
	public GroupThumbnail getCurrentThumbnail()
	{
		return dataCurrentThumbnail;
	}

	/**
	  * Called by the GroupWorkspaceMenu to fill in the menu's components here when the
	  * DATA button is clicked.  Deselects any selected menus, sets the title for this panel,
	  * and sets the contents for this menu to contain this handler's main UI, and the footer
	  * to contain the navigation arrows.
	  */
	protected void menuData()
	{
		// The DATA button is selected before updateData runs because updateData only rebuilds the
		// panel while that button is selected.
		gMenu.deselectMenus();
		gMenu.getDataMenuButton().setSelected(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_DESCRIPTIVE_DATA")});
		else
			gMenu.setMenuTitle("Descriptive Data");

		// Forcing the update refreshes the panel even when the current thumbnail has not changed,
		// such as when returning to this menu.
		updateData(dataCurrentThumbnail, true);

		gMenu.setMenuContent(this);
		gMenu.setMenuFooter(dataButtonPanel);

	} // menuData


	public void updateData()
	{
		updateData(null);
	}

	public void updateData(GroupThumbnail tb)
	{
		updateData(tb, false);
	}

	/**
	  * Called repeatedly to update the description shown in this handler's main panel when
	  * the active thumbnail changes.  If the thumbnail is null, the menu shows a message telling the
	  * user that no thumbnail is selected; if the thumbnail is not null, the menu tells a DataUpdater
	  * thread to update it with information about the new thumbnail.  The panel is only updated
	  * if the DATA menu is selected.
	  *
	  * @param tb			The newly selected thumbnail
	  * @param forceUpdate	Whether the data should be refreshed even if the thumbnail is
	  * 					already the current one
	  */
	public void updateData(GroupThumbnail tb, boolean forceUpdate)
	{
		// Skipping is allowed only for the same non-null thumbnail; a null tb always goes on so
		// the no-selection message can be shown again.
		if(forceUpdate == false)
			if((tb != null) && (dataCurrentThumbnail == tb)) // already showing this thumb, get out of here
			{
				return;
			}
		// The current thumbnail is recorded even when the DATA menu is not selected, so menuData
		// can show it later.
		dataCurrentThumbnail = tb;

		if (gMenu.getDataMenuButton().isSelected())
		{
			// Clearing first keeps only one of the message and the tab panel in the holder.
			dataContentHolder.removeAll();
			if(tb == null)
			{
				try
				{
					// dataUpdater is null until the first non-null thumbnail is shown; the
					// exception from that first call is swallowed here.
					dataUpdater.setStillNeeded(false);
				}
				catch(Exception e){};
				dataContentHolder.add(noMediaSelected, BorderLayout.CENTER);
				dataContentHolder.doLayout();
				thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
				dataWindowResizePanel.removeAll();
				dataWindowResizePanel.repaint();
			}
			else
			{
				try
				{
					// The previous updater is told its results are no longer wanted before a new
					// one starts, so a slower earlier download is not kept for an outdated
					// thumbnail.
					dataUpdater.setStillNeeded(false);
				}
				catch(NullPointerException e) // ignore this
				{
				}

				if(dataContentPanel == null)
				{
					// A single tab panel is created once and reused for every thumbnail.
					dataContentPanel = new DataWindowTabPanel(true);
				}
				dataContentHolder.add(dataContentPanel, BorderLayout.CENTER);
				dataContentHolder.doLayout();
				dataContentPanel.repaint();

				dataUpdater = new DataUpdater(tb, dataContentPanel, thumbnailLabel);
				dataUpdater.start();

				// The resize button is added only when there is a thumbnail; the null branch
				// empties this strip instead.
				dataWindowResizePanel.add(dataWindowResizeButton, BorderLayout.EAST);
			}
			doLayout();
			repaint();
		}
	}

	/**
	 * Shows the data for the next selected thumbnail in the active
	 * group window.
	 */
	protected void nextSelection()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			// The current thumbnail is passed so the window can find the neighbour of it; null may
			// come back and then shows the no-selection message.
			GroupThumbnail thumb = gw.getNextSelection(dataCurrentThumbnail);
			updateData(thumb);
		}
	}

	/**
	 * Shows the data for the previous selected thumbnail in the active
	 * group window.
	 */
	protected void previousSelection()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			GroupThumbnail thumb = gw.getPreviousSelection(dataCurrentThumbnail);
			updateData(thumb);
		}
	}

	/**
	  * Handles commands sent to this handler.  This method is the core of this class,
	  * interpreting each command and attempting to execute the behavior it requests.  If
	  * it is unable to perform the command, it returns false, allowing the GroupWorkspaceMenu
	  * to pass the command to other handlers.
	  *
	  * @param command	The command to be executed
	  *
	  * @return			true if the command was understood and execution was attempted, false if
	  * 				the handler wasn't designed to handle the requested command.
	  */
	public boolean handleCommand(String command)
	{
		debugOut("Received command: " + command);
		boolean successfullyHandled = true;
		if (command.equals(CMD_NEXT_SELECTION))
		{
			nextSelection();
		}
		else if (command.equals(CMD_PREV_SELECTION))
		{
			previousSelection();
		}
		else if (command.equals(CMD_RESIZE_DATA_WINDOW))
		{
			gMenu.getGroupWorkspace().showResizableDataWindow(dataCurrentThumbnail);
			// The rollover state is cleared by hand, since the new window can take the pointer
			// before the button ever sees it leave.
			dataWindowResizeButton.getModel().setRollover(false);
		}
		else
		{
			successfullyHandled = false;
		}

		return successfullyHandled;
	}

	public void handlerDeactivated()
	{
		// Clearing the thumbnail means the next menuData starts with the no-selection message
		// until a thumbnail is chosen.
		dataCurrentThumbnail = null;
		dataContentHolder.removeAll();
	}
}
