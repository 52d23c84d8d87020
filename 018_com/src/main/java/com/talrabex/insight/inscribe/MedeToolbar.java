/*
 * Builds a fixed, non-floating horizontal toolbar holding cascade, tile and help buttons, with the
 * help button set apart by a bordered separator panel. Each button is registered with the
 * workspace as its action listener, so the workspace tells clicks apart by command string, and
 * with a CaptionListener built from the workspace's status bar and the button's tooltip text.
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
import javax.swing.SwingConstants;

public class MedeToolbar
    extends JToolBar
{
    protected MedeWorkspace workspace;

    protected Dimension separatorSize = new Dimension(3,20);

    protected Dimension separatorPadding = new Dimension(2,20);

    public MedeToolbar(MedeWorkspace workSpace)
    {
        super("Inscribe Toolbar", SwingConstants.HORIZONTAL);

        // Must be set before the addButton calls below, because each call reads the workspace for
        // its listeners and its status bar.
        this.workspace = workSpace;

        this.setFloatable(false);
        this.setBorderPainted(true);
        this.putClientProperty(  "JToolBar.isRollover", Boolean.TRUE );
        this.setBorder(  BorderFactory.createMatteBorder( 1, 0, 1, 0, SystemColor.controlShadow));

        addButton(  "command-cascade-windows",
                    MedeResources.CASCADE_MENU_ITEM_CAPTION,
                    "images/toolbar-cascade-passive.gif",
                    "images/toolbar-cascade-rollover.gif");

        addButton(  "command-tile-windows",
                    MedeResources.TILE_MENU_ITEM_CAPTION,
                    "images/toolbar-tile-passive.gif",
                    "images/toolbar-tile-rollover.gif");

        addBeveledSeparator();

        addButton(  "command-help-main",
                    MedeResources.MAIN_HELP_MENU_ITEM_CAPTION,
                    "images/toolbar-help-passive.gif",
                    "images/toolbar-help-rollover.gif");
    }

    protected void addBeveledSeparator()
    {
        JPanel separatorPanel = new JPanel();
        // The maximum size stops the panel from stretching across the toolbar, so it draws as a 3
        // by 20 outlined bar.
        separatorPanel.setMaximumSize(separatorSize);
        separatorPanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlHighlight, 1));

        // Padding of 2 on each side makes the whole separator 2 + 3 + 2 = 7 pixels wide.
        addSeparator(separatorPadding);
        add(separatorPanel);
        addSeparator(separatorPadding);
    }

    public JButton addButton(String command, String toolTipText, String iconPath, String rolloverIconPath)
    {
        ImageIcon icon = IconMaker.createImage(iconPath);

        JButton button = new JButton(icon);

        add(button);

        button.setToolTipText(toolTipText);
        button.setActionCommand(command);
        button.addActionListener(workspace);
        // With the content area unfilled, only the icon is drawn, so the passive and rollover
        // images alone show the button's state.
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setMargin(new Insets(0,1,0,1));
        button.setEnabled(true);

        button.addMouseListener(new CaptionListener(workspace.getStatusBar(), toolTipText));

        ImageIcon rolloverIcon = IconMaker.createImage(rolloverIconPath);

        button.setRolloverEnabled(true);
        button.setRolloverIcon(rolloverIcon);

        // Returned so callers can adjust the button after it has been added.
        return button;
    }
}
