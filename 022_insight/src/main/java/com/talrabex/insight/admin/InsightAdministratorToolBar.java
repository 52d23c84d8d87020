package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Horizontal tool bar whose buttons all report to one ActionListener; the listener tells them
 * apart by each button's action command string.
 */
public class InsightAdministratorToolBar extends JToolBar
{
    /** the event listener that handles the ActionEvents for the toolbar buttons.*/
    protected ActionListener mainWindow;

    /**
     * Defines the size of the separator icon.
     */
    protected Dimension separatorSize = new Dimension(3, 20);

    /**
     * Defines the padding of the separator icon.
     */
    protected Dimension separatorPadding = new Dimension(2, 20);

    /**
     * Creates this Insight Administrator Tool Bar (JToolBar) and adds the
     * buttons to it.
     *
     * @param mainWindow  the ActionListener for the tool bar buttons.
     */
    public InsightAdministratorToolBar(ActionListener mainWindow)
    {
        super("Insight Administration Toolbar", JToolBar.HORIZONTAL);
        setFloatable(false);
        setBorderPainted(true);
        // Must be assigned before the addButton calls below, because each button registers this
        // field as its listener when it is created.
        this.mainWindow = mainWindow;

        // Asks the look and feel to draw buttons flat until the pointer is over them; it works
        // together with setContentAreaFilled(false) in addButton.
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        // Draws one-pixel lines on the top and bottom only, with no side edges.
        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
                                                  SystemColor.controlShadow));

        // create the buttons
        addButton("New window", "New window", "images/toolbar-new-window-passive.gif", "images/toolbar-new-window.gif");
        addButton("Cascade", "Cascade windows", "images/toolbar-cascade-passive.gif", "images/toolbar-cascade.gif");
        addButton("Tile", "Tile windows", "images/toolbar-tile-passive.gif", "images/toolbar-tile.gif");
        addBeveledSeparator();
        addButton("Launch Help", "Launch help", "images/toolbar-help-passive.gif", "images/toolbar-help.gif");
    }

    /**
     * Creates a beveled separator for the tool bar.
     */
    protected void addBeveledSeparator()
    {
        // An empty panel with a one-pixel highlight border, capped at 3x20 by separatorSize, with
        // a 2x20 gap on each side.
        JPanel separator = new JPanel();
        separator.setMaximumSize(separatorSize);
        separator.setBorder(BorderFactory.createLineBorder(
            SystemColor.controlHighlight, 1));
        addSeparator(separatorPadding);
        add(separator);
        addSeparator(separatorPadding);
    }

    /**
     * Places a button on the tool bar, at the end of the current button
     * list.
     *
     * @param command  the button's eventual ActionEvent command string
     * @param toolTip  the button's eventual tool tip text
     * @param passiveIconPath  the path to the button's unrolled-over icon
     * @param rolloverIconPath  the path to the button's rolled-over icon
     */
    public JButton addButton(String command, String toolTip,
                             String passiveIconPath,
                             String rolloverIconPath)
    {
        ImageIcon icon = IconMaker.createImage(passiveIconPath);

        JButton button = new JButton(icon);
        add(button);

        button.setToolTipText(toolTip);
        button.setActionCommand(command);
        button.addActionListener(mainWindow);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 1, 0, 1));
        button.setEnabled(true);

        // Only the mouse-over state uses the second icon; the passive icon is shown the rest of
        // the time.
        ImageIcon rolloverIcon = IconMaker.createImage(rolloverIconPath);
        button.setRolloverEnabled(true);
        button.setRolloverIcon(rolloverIcon);

        return button;
    }
}
