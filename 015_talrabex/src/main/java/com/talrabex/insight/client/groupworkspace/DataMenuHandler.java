/*
 * Swing panel shown as the "data" menu content of a GroupWorkspaceMenu. It displays descriptive
 * data for one selected GroupThumbnail, with the thumbnail image at the bottom and footer arrows
 * to step through the active window's selection. The arrow and resize buttons are created with
 * gMenu, and their command strings come back through handleCommand. dataCurrentThumbnail is the
 * shared state: updateData sets it, the arrows move it, and menuData redraws it. Each shown
 * thumbnail gets a new DataUpdater that fills the tab panel and thumbnail label.
 */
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
import javax.swing.border.EmptyBorder;

public class DataMenuHandler extends JPanel implements MenuHandler
{
	/**
	 * Logs at level 2 unless a level is given.
	 */
	static public void debugOut(String msg){ debugOut(msg, 2); }
	static public void debugOut(String msg, int level) 
	{ Debug.debugOut("DataMenuHandler: " + msg, level); }

	protected static final String CMD_NEXT_SELECTION = "next-selection";
	protected static final String CMD_PREV_SELECTION = "previous-selection";
	protected static final String CMD_RESIZE_DATA_WINDOW = "resize-data-window";

	protected static final ImageIcon 
		RIGHT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-right-arrow.gif"),
		LEFT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-left-arrow.gif"),
		ROLLOVER_RIGHT_ARROW = CoreUtilities.getIcon("images/rollover-right-arrow.gif"),
		ROLLOVER_LEFT_ARROW = CoreUtilities.getIcon("images/rollover-left-arrow.gif"),
		PASSIVE_DATA_WINDOW_ICON = 
			CoreUtilities.getIcon("images/passive-resize-data-window.gif"),
		ROLLOVER_DATA_WINDOW_ICON = 
			CoreUtilities.getIcon("images/rollover-resize-data-window.gif");

	protected GroupWorkspaceMenu gMenu;
	protected DataUpdater dataUpdater;
	protected JPanel dataButtonPanel;
	protected JLabel noMediaSelected;
	protected DataWindowTabPanel dataContentPanel = null;

	protected JPanel dataWindowResizePanel;

	protected JButton dataWindowResizeButton = null;
	protected JPanel dataContentHolder;
	protected JLabel thumbnailLabel;
	protected JLabel dataDivider;
	protected GroupThumbnail dataCurrentThumbnail;
	protected JButton rightArrowButton, leftArrowButton;

	public DataMenuHandler(GroupWorkspaceMenu gMenu)
	{
		// Null layout; the children are placed by hand in doLayout.
		super(null);
		
		setOpaque(false);
		setBorder(new EmptyBorder(2, 3, 2, 3));

		this.gMenu = gMenu;

		dataContentHolder = new JPanel(new BorderLayout(0,0));
		dataContentHolder.setOpaque(false);

		dataWindowResizePanel = new JPanel(new BorderLayout(0,0));
		dataWindowResizePanel.setOpaque(false);

		dataDivider = new JLabel();
		dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
		dataDivider.setOpaque(true);

		thumbnailLabel = new JLabel();
		thumbnailLabel.setHorizontalAlignment(JLabel.CENTER);
		thumbnailLabel.setVerticalAlignment(JLabel.CENTER);

		add(dataContentHolder);
		add(dataWindowResizePanel);
		add(dataDivider);
		add(thumbnailLabel);

		//This button launches Resizable Data Window 
		//from the Data Window in the Group Workspace Window
		dataWindowResizeButton = GroupWorkspaceMenu.createRolloverButton(PASSIVE_DATA_WINDOW_ICON,
		        ROLLOVER_DATA_WINDOW_ICON, CMD_RESIZE_DATA_WINDOW, gMenu);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			noMediaSelected = new LocaleAwareJLabel(new ResourceBundleString[]
													{new KeyString("T_NO_THUMBS_SELECTED")},
													JLabel.LEFT);
			((LocaleAwareJLabel)noMediaSelected).setFont("D_TEXT_FONT");
		}
		else
		{
			noMediaSelected = new JLabel("No thumbnails selected.");
			noMediaSelected.setFont(CollectionConfiguration.TEXT_FONT);
		}
		noMediaSelected.setOpaque(false);
		noMediaSelected.setForeground(CollectionConfiguration.TEXT_COLOR);
		noMediaSelected.setBorder(new EmptyBorder(34, 10, 0, 0));
		noMediaSelected.setVerticalAlignment(JLabel.TOP);
		noMediaSelected.setHorizontalAlignment(JLabel.LEFT);

		rightArrowButton = GroupWorkspaceMenu.createRolloverButton(RIGHT_ARROW_IMAGE,
				ROLLOVER_RIGHT_ARROW, CMD_NEXT_SELECTION, gMenu);

		leftArrowButton = GroupWorkspaceMenu.createRolloverButton(LEFT_ARROW_IMAGE,
				ROLLOVER_LEFT_ARROW, CMD_PREV_SELECTION, gMenu);

		dataButtonPanel = new NoLayoutPanel();
		dataButtonPanel.setOpaque(false);

		dataButtonPanel.add(leftArrowButton);
		dataButtonPanel.add(rightArrowButton);

		// The button panel has no layout, so these fixed positions place the left arrow 20 pixels
		// left of the right arrow.
		leftArrowButton.setLocation(10, 4);
		rightArrowButton.setLocation(30, 4);
	}

	public void doLayout()
	{
		Insets insets = getInsets();
		int x = 0, y = 0, w = getWidth() - insets.left - insets.right,
				h = getHeight() - insets.top - insets.bottom;

		// Stacks from the bottom up: a 210-high thumbnail, a 1-pixel divider, a 25-high resize
		// strip, and the content holder filling the rest. Example: height 500 with insets of 2 top
		// and bottom gives h=496, thumbnail y=286, divider y=285, strip y=260, content from y=2
		// with height 258.
		thumbnailLabel.setBounds(x, h - 210, getWidth(), 210);
		thumbnailLabel.doLayout();

		dataDivider.setBounds(x, thumbnailLabel.getY() - 1, getWidth(), 1);

		dataWindowResizePanel.setBounds(x, (dataDivider.getY() - 25), getWidth(), 25);
		dataWindowResizePanel.doLayout();

		dataContentHolder.setBounds(insets.left, insets.top, w, (dataWindowResizePanel.getY() - insets.top));
		dataContentHolder.doLayout();
	}

	//Getters and Setters
	public GroupThumbnail getCurrentThumbnail() {return dataCurrentThumbnail; }

	protected void menuData()
	{
		// The data button must be selected before updateData, which stops early while it is not.
		gMenu.deselectMenus();
		gMenu.getDataMenuButton().setSelected(true);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			gMenu.setMenuTitle(new ResourceBundleString[]
			                                            {new KeyString("T_DESCRIPTIVE_DATA")});
		}
		else
		{
			gMenu.setMenuTitle("Descriptive Data");
		}

		// Forced, so the same thumbnail is reloaded when the menu is reopened.
		updateData(dataCurrentThumbnail, true);

		gMenu.setMenuContent(this);
		gMenu.setMenuFooter(dataButtonPanel);
	}

	public void updateData()
	{
		updateData(null);
	}

	public void updateData(GroupThumbnail newThumb)
	{
		updateData(newThumb, false);
	}

	/**
	 * Shows newThumb, or the "no thumbnails selected" message when it is null. A null thumbnail is
	 * never skipped by the early-return check. The thumbnail is stored even while the data menu is
	 * not selected, so a later menuData displays it.
	 */
	public void updateData(GroupThumbnail newThumb, boolean force)
	{
		// If we didn't actually request the refresh and we don't have new
		// thumbnail info, don't bother continuing
		if (!force && newThumb != null && dataCurrentThumbnail == newThumb)
		{
			return;
		}

		dataCurrentThumbnail = newThumb;

		if (!gMenu.getDataMenuButton().isSelected())
		{
			return;
		}

		dataContentHolder.removeAll();

		if(newThumb == null)
		{
			// No selection
			try
			{
				// Stops the previous updater; the catch covers the case where no updater has been
				// created yet.
				dataUpdater.setStillNeeded(false);
			} 
			catch(Exception e)
			{
			}

			dataContentHolder.add(noMediaSelected, BorderLayout.CENTER);
			dataContentHolder.doLayout();

			thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);

			dataWindowResizePanel.removeAll();
			dataWindowResizePanel.repaint();

		} 
		else 
		{
			// Single selection
			try 
			{
				dataUpdater.setStillNeeded(false);
			} 
			catch (NullPointerException ex) 
			{
			}

			// One tab panel is created lazily and reused for every thumbnail.
			if (dataContentPanel == null)
			{
				dataContentPanel = new DataWindowTabPanel(true);
			}

			dataContentHolder.add(dataContentPanel, "Center");
			dataContentHolder.doLayout();
			dataContentPanel.repaint();

			// A new updater per thumbnail; the old one was told it is no longer needed just above.
			dataUpdater = new DataUpdater(newThumb, dataContentPanel, thumbnailLabel);

			dataUpdater.start();

			// The resize button appears only for a real selection; the null branch clears the
			// strip.
			dataWindowResizePanel.add(dataWindowResizeButton, BorderLayout.EAST);
		}

		doLayout();
		repaint();
	}

	protected void nextSelection()
	{
		GroupWindow active = gMenu.getGroupWindowManager().getActiveWindow();
		if (active != null)
		{
			// If the window returns null, updateData shows the no-selection state.
			updateData(active.getNextSelection(dataCurrentThumbnail));
		}
	}

	protected void previousSelection()
	{
		GroupWindow active = gMenu.getGroupWindowManager().getActiveWindow();
		if (active != null)
		{
			updateData(active.getPreviousSelection(dataCurrentThumbnail));
		}
	}

	// MenuHandler interface implementation method
	public boolean handleCommand(String cmdLine)
	{
		// Returns true only for the three known commands, leaving any other command to other
		// handlers.
		debugOut("Received command: " + cmdLine);
		if(cmdLine.equals(CMD_NEXT_SELECTION)) nextSelection();
		else if(cmdLine.equals(CMD_PREV_SELECTION)) previousSelection();
		else if(cmdLine.equals(CMD_RESIZE_DATA_WINDOW))
		{
			gMenu.getGroupWorkspace().showResizableDataWindow(dataCurrentThumbnail);
			// Clears the rollover state on the resize button after the window opens.
			dataWindowResizeButton.getModel().setRollover(false);
		} 
		else return false;
		return true;
	}

	/**
	 * Clears the current thumbnail and the displayed data when this handler is deactivated.
	 */
	public void handlerDeactivated()
	{
		// With this cleared, the next menuData call shows the no-selection message until a
		// thumbnail is supplied.
		dataCurrentThumbnail = null;
		dataContentHolder.removeAll();
	}
}
