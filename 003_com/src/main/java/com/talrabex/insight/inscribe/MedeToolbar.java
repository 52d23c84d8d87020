/*
 * Builds a fixed, non-floating horizontal toolbar with cascade and tile buttons, a beveled
 * separator, and a help button. Each button sends its action command to the workspace, which is
 * registered as the ActionListener. Each button also shows its tooltip text on the workspace
 * status bar through a mouse listener. The workspace must therefore be non-null and already have a
 * status bar when the constructor runs.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MedeToolbar
    extends JToolBar
{
	/**
	 * Shared by every button as its action listener and as the source of the status bar for its
	 * caption listener.
	 */
	protected MedeWorkspace workspace;
    /**
     * The bevel panel may be at most 3 px wide and 20 px high; separatorPadding adds a 2 px gap on
     * each side of it.
     */
    protected Dimension separatorSize = new Dimension(3,20);
    protected Dimension separatorPadding = new Dimension(2,20);


	public MedeToolbar(MedeWorkspace workspace)
	{
		super("Inscribe Toolbar", HORIZONTAL);
		// Must be assigned before the addButton calls below, which read it.
		this.workspace = workspace;

        // setup the toolbar properties
        setFloatable(false);
        setBorderPainted(true);
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, SystemColor.controlShadow));

        addButton( "command-cascade-windows", MedeResources.CASCADE_MENU_ITEM_CAPTION,
            "images/toolbar-cascade-passive.gif", "images/toolbar-cascade-rollover.gif");

        addButton( "command-tile-windows", MedeResources.TILE_MENU_ITEM_CAPTION,
            "images/toolbar-tile-passive.gif", "images/toolbar-tile-rollover.gif");

        // Padding, bordered panel, padding: 2 + 3 + 2 = 7 px of width between the tile and help
        // buttons.
        addBeveledSeparator();

        addButton( "command-help-main", MedeResources.MAIN_HELP_MENU_ITEM_CAPTION,
            "images/toolbar-help-passive.gif", "images/toolbar-help-rollover.gif");
	}

    protected void addBeveledSeparator()
    {
        JPanel sep = new JPanel();
        sep.setMaximumSize(separatorSize);
        sep.setBorder(BorderFactory.createLineBorder(SystemColor.controlHighlight, 1));
        addSeparator(separatorPadding);
        add(sep);
        addSeparator(separatorPadding);
    }

    /**
     * Add a button to the toolbar
     */
    public JButton addButton( String command, String tooltip,
        String imageName, String rolloverImageName)
    {
        ImageIcon passiveImage;
        ImageIcon rolloverImage;
        passiveImage = IconMaker.createImage(imageName);
        // The passive icon is shown normally; the rollover icon is attached further down.
        JButton toReturn = new JButton(passiveImage);
        add(toReturn);
        toReturn.setToolTipText(tooltip);

        toReturn.setActionCommand(command);
        // The workspace receives every button's events and tells them apart by the action command
        // set above.
        toReturn.addActionListener(workspace);
        // Only the icon is painted, with no button fill or focus ring, and a 1 px side margin.
        toReturn.setContentAreaFilled(false);
        toReturn.setFocusPainted(false);
        toReturn.setMargin(new Insets(0,1,0,1));
        toReturn.setEnabled(true);
        toReturn.addMouseListener(new CaptionListener(workspace.getStatusBar(), tooltip));

        rolloverImage = IconMaker.createImage(rolloverImageName);
        toReturn.setRolloverEnabled(true);
        toReturn.setRolloverIcon(rolloverImage);

        return toReturn;
    }

}
