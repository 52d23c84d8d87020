package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 *  An administrative control panel.  Specifically, it gets rid of irrelevant buttons,
 *  adds a custom minimized window for use, and gives some flexibility in layout.
 */
public class MedeControlPanel extends ControlPanel
{
    // Data Members
    protected JPanel footerBar;

    protected JLabel minimizedLabel;
    protected JPanel minimizedWindow;
    protected JButton restoreButton;


    /**
     * Logs at level 2 when no level is given.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MedeControlPanel: " + msg, level);
    }

    /**
     *  Creates a new control panel.
     *
     *  @param mw the MedeWorkspace in which to add the control panel
     */
    public MedeControlPanel (MedeWorkspace mw)
    {
        super(mw);

        setName(MedeResources.MEDE_CONTROL_PANEL);

        // Remove obsolete Controls
        Container cpCp = getContentPane();

        // Each control is removed from both the content pane and theButtons, because doLayout
        // places every entry of theButtons in the grid; one left in the list would still take a
        // cell.
        cpCp.remove(controlPrint);
        theButtons.remove(controlPrint);

        cpCp.remove(controlHelp);
        theButtons.remove(controlHelp);
       
        cpCp.remove(controlShowLinks);
        theButtons.remove(controlShowLinks);

        cpCp.remove(controlEditLinks);
        theButtons.remove(controlEditLinks);

        cpCp.remove(controlMeasurementScale);
        theButtons.remove(controlMeasurementScale);

        if (shouldDataWindowIconBeVisible())
        {
            // Remove a blank label square if there
            if (blankSquare != null)
            {
                cpCp.remove(blankSquare);
                theButtons.remove(blankSquare);
            }
        }
        else
        {
            // If no info button, create a blank space with no keyboard shortcut
            if (blankSquare == null)
            {
                blankSquare = new JLabel();
                blankSquare.setOpaque(true);
                blankSquare.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
                // Matches controlArrow's size so the gap fills exactly one grid cell.
                blankSquare.setSize(controlArrow.getSize());
            }

            // Move the blank label square to behind the data button
            int index = theButtons.indexOf(controlInfo);
            // Removing blankSquare first keeps it from appearing twice in theButtons once it takes
            // over the info button's slot.
            theButtons.remove(blankSquare);
            // Taking controlInfo's slot, not appending, keeps the other buttons in their grid
            // positions.
            theButtons.set(index, blankSquare);

            // get rid of the data button
            cpCp.remove(controlInfo);
            cpCp.add(blankSquare);
        }

        // The zoom lens is taken out here and appended again after the blank label, so it ends up
        // last in the grid.
        cpCp.remove(controlZoomLens);
        theButtons.remove(controlZoomLens);

        //  Created a blank square to go below the info button.
        JLabel blankLabel = createBlankLabel(
                CollectionConfiguration.CONTROL_BACKGROUND,
                controlArrow.getSize());

        cpCp.add(blankLabel);
        theButtons.addElement(blankLabel);

        cpCp.add(controlZoomLens);
        theButtons.addElement(controlZoomLens);


        cpCp.remove(controlReturn);

        // Taken off the content pane so it can be re-parented into the footer bar.
        cpCp.remove(controlMinimizeControl);

        if (controlInfo != null)
        {
            controlInfo.setEnabled(false);
        }

        // Add custom controls
        this.footerBar = new JPanel(new BorderLayout(0,0));
        footerBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        footerBar.add(controlMinimizeControl, BorderLayout.EAST);
        cpCp.add(footerBar);


        this.minimizedLabel = MedeComponentFactory.createLabel(MedeResources.MEDE_CONTROL_PANEL);
        // Null layout; the overridden doLayout below positions both children by hand.
        this.minimizedWindow = new JPanel(null)
            {
                public void doLayout()
                {
                    Insets ins = getInsets();
                    // Inner height; both children fill it.
                    int h = getHeight() - ins.top - ins.bottom;

                    // Position the restore button
                    restoreButton.setBounds(
                        getWidth() - restoreButton.getWidth() - ins.right,
                        ins.top,
                        restoreButton.getWidth(),
                        h);

                    // Fits the label left of the restore button, never crossing over it
                    minimizedLabel.setSize( minimizedLabel.getPreferredSize() );
                    // Width runs from the left inset up to the restore button's x, so a label
                    // wider than that is cut short rather than overlapping the button.
                    minimizedLabel.setBounds(
                            ins.left,
                            ins.top,
                            restoreButton.getX() - ins.left,
                            h);
                }

                // With the 5/2 side insets set below, a 60 px label and an 18 px button give a
                // width of 5 + 2 + 60 + 18 = 85.
                public Dimension getPreferredSize()
                {
                    Insets ins = getInsets();

                    return new Dimension(
                        (ins.left + ins.right) + minimizedLabel.getPreferredSize().width + restoreButton.getWidth(),
                        (ins.top + ins.bottom) + Math.max(minimizedLabel.getPreferredSize().height, restoreButton.getHeight()));
                }
            };

        this.minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        // 5 px of padding on the left, 2 px on the right, none above or below.
        this.minimizedWindow.setBorder(new EmptyBorder(0,5,0,2));

        // Set up the window
        this.minimizedWindow.add(minimizedLabel);

        // Listener to expand this option just like the control gripper
        this.minimizedWindow.addMouseListener( new MouseAdapter()
            {
                public void mouseEntered(MouseEvent e)
                {
                    // Hovering anywhere on the minimized strip shows the restore button's
                    // rollover, so the whole strip reads as one control.
                    restoreButton.getModel().setRollover(true);
                }

                public void mouseClicked(MouseEvent e)
                {
                    // A click anywhere on the strip acts as a click on the restore button.
                    restoreButton.doClick();
                }

                public void mouseExited(MouseEvent e)
                {
                    restoreButton.getModel().setRollover(false);
                }
            });

        // Create the restore button with the grip icons
        restoreButton = MedeComponentFactory.createImageButton(
                minimizeUpPassive, minimizeUpRollover, minimizeUpRollover,
                "control-minimize-control", null, this);


        // Adjust size and position
        doLayout();

        // Depends on the doLayout call just above having set the size; this places the panel 30 px
        // in from the parent pane's bottom-right corner.
        setLocation(
            parentPane.getWidth() - getWidth() - 30,
            parentPane.getHeight() - getHeight() - 30);
    }

    /**
     *  Performs custom layout for this window: the buttons in two columns, followed
     *  by the thumbnail and the footer bar.
     */
    public void doLayout()
    {
        // footerBar is null until late in the constructor, so layout calls made before then,
        // including any during super(mw), do nothing. While minimized, the zero bounds are kept.
        if (footerBar == null || isMinimized)
        {
            return;
        }

        int x = 0;
        int y = 0;
        int rowH = 0;
        controlGrip.setVisible(true);
        // The panel is a fixed 74 px wide; the grip, thumbnail and footer all use that width.
        controlGrip.setBounds(x, y, 74, 18);
        // Rows start 2 px below the 18 px grip, at y = 20.
        y = controlGrip.getY() + controlGrip.getHeight() + 2;
        x = 0;

        JComponent leftButton;
        JComponent rightButton;

        // Loop through all the the buttons and put together a little grid-packed
        // window with two columns and complications for rows... Unless
        // the buttons are added/removed at all dynamically this should be ok

        for(int i = 0; i < theButtons.size(); i += 2)
            {
                x = 0;
                rowH = 0;

                // Buttons are taken in pairs, left then right. With an odd count, the last button
                // sits alone in the left column.
                leftButton = (JComponent) theButtons.elementAt(i);
                leftButton.setVisible(true);
                leftButton.setLocation(x, y);

                // Get the height of the row
                if (leftButton.getHeight() > rowH)
                {
                    rowH = leftButton.getHeight();
                }

                // Adjust the x position for the new button
                if ( i + 1 < theButtons.size() )
                {
                    rightButton = (JComponent) theButtons.elementAt(i + 1);
                    rightButton.setVisible(true);

                    // The right column starts 2 px past the left button's width.
                    x += leftButton.getWidth() + 2;

                    rightButton.setLocation(x, y);

                    // Get the height of the row
                    if (rightButton.getHeight() > rowH)
                    {
                        rowH = rightButton.getHeight();
                    }
                }

                // shift down y for last row (with adjustments)
                y += rowH + 2;
            }

        // Adjust the thumbnail
        thumbnail.setBounds(0,y, 74, 74);

        // Adjust the footer bar
        y += thumbnail.getHeight() + 2;
        // The footer goes 2 px below the 74 px thumbnail. The panel's height ends at the footer's
        // bottom edge.
        footerBar.setBounds(0, y, 74, 18);
        footerBar.doLayout();

        // Adjust size of self
        setSize(74, y + footerBar.getHeight());
    }

    /**
     *  Adjusts the appearence of this window to allow it to show up well in its
     *  minimized state.
     */
    public void minimize()
    {
        // The flag is set before setBounds so the layout triggered by shrinking returns early.
        isMinimized = true;

        // Reset the minimize button
        if (restoreButton != null)
        {
            restoreButton.getModel().setRollover(false);
        }

        // Save the current bounds of this window so we can restore it later.
        bounds = getBounds();

        // Minimize the window to nothingness
        setBounds(0,0,0,0);
        // The preferred size reads restoreButton's width directly, so it is valid before the
        // button is added as a child.
        minimizedWindow.setSize(minimizedWindow.getPreferredSize());

        // Add the restore button
        minimizedWindow.add(restoreButton);

        statusBar.addControlPanel(minimizedWindow);
    }

    /**
     * Sets the minimized state of this window to restored.
     */
    public void restore()
    {
        // The flag is cleared before setBounds so doLayout runs again at the restored size.
        isMinimized = false;

        // Reset the minimize button
        if (restoreButton != null)
        {
            restoreButton.getModel().setRollover(false);
        }

        // A null footerBar means construction has not finished, so there is no minimized state to
        // undo.
        if (footerBar != null)
        {
            // Clean up mess from minimization
            statusBar.removeControlPanel(minimizedWindow);

            // Restore the window to its former glory
            Insets ins = getDesktopPane().getInsets();

            // This local shadows the field: bounds is the desktop's usable area and this.bounds is
            // the size saved by minimize.
            Rectangle bounds = new Rectangle(
                    ins.left,
                    ins.top,
                    getDesktopPane().getWidth() - ins.left - ins.right,
                    getDesktopPane().getHeight() - ins.top - ins.bottom);

            // Adjust the window as needed
            if (! bounds.contains(this.bounds))
            {
                // A saved rectangle that does not fit moves to the usable area's bottom-right
                // corner, then is clamped to its top-left. For example, 800x600 with a 74x300
                // window gives (726, 300).
                this.bounds.x = bounds.width - this.bounds.width;
                this.bounds.y = bounds.height - this.bounds.height;

                if (this.bounds.x < bounds.x)
                {
                    this.bounds.x = bounds.x;
                }

                if (this.bounds.y < bounds.y)
                {
                    this.bounds.y = bounds.y;
                }


            }

            setBounds(this.bounds);
        }
    }

    /**
     *  Sends an action down to the parent class.
     *
     *  @param e the ActionEvent to process.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The superclass handles the action first. Closing the last open image then also minimizes
        // the panel.
        super.actionPerformed(e);

        if (e.getActionCommand().equals("control-close"))
        {
            // Any failure, including a null workspace from getMedeWorkspace, is swallowed and
            // leaves the panel as it was.
            try
            {
                if (getMedeWorkspace().getOpenImages().size() <= 0)
                {
                    minimize();
                }
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     *  Gets the workspace out of the InsightConstants class.
     */
    public MedeWorkspace getMedeWorkspace()
    {
        MedeWorkspace mw = null;

        try
        {
            // Stays null if the cast or lookup throws.
            mw = (MedeWorkspace)InsightConstants.main.getMediaWorkspace();
        }
        catch (Exception e)
        {
        }

        return mw;
    }

    /**
     * Always false, so the constructor always takes the branch that replaces the info button with
     * a blank square.
     */
    private boolean shouldDataWindowIconBeVisible()
    {
        return false;
    }

    /**
     * Empty override, so the return action does nothing in this panel.
     */
    protected void returnToGroupWorkspace()
        { }
}
