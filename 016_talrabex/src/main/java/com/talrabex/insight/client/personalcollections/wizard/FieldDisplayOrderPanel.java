/*
 * Shows a wizard step where the user reorders a list of fields by selecting one entry and pressing
 * move up or move down. setFieldList stores the caller's Vector in mFieldList and hands that same
 * Vector to the JList, so the list model and the field list are the same data. Each button press
 * reaches actionPerformed with its action command, and adjustList then swaps the selected entry
 * with its neighbour and moves the selection along with it. doLayout places the title, the list
 * and the two buttons by hand whenever the panel is resized.
 */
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * FieldDisplayOrderPanel is a <code>WizardPanel</code> used for choosing the field display
 * order when building a personal collection.
 */
public class FieldDisplayOrderPanel
    extends AbstractWizardPanel implements ActionListener
{

    protected JLabel mTitleLabel;
    protected JList mJList;
    protected JScrollPane mScrollPane;
    protected JButton mMoveUpButton;
    protected JButton mMoveDownButton;

    /*
	| Internal state
	>-------------------------------------------------------------------------------------------
	*/

    protected List mFieldList;

    /*
    | Constants
	>-------------------------------------------------------------------------------------------
    */

    public static final int BORDER_WIDTH         = 25;
    public static final int MIN_X_SPACING        = 15;
    public static final int MIN_Y_SPACING        = 15;
    public static final int MIN_BUTTON_WIDTH     = 100;
    public static final int MIN_SCROLL_PANE_WIDTH  = 200;
    public static final int MIN_SCROLL_PANE_HEIGHT = 60;
    /**
     * Horizontal gap of 25 + 15 = 40 pixels, used both left of the scroll pane and between it and
     * the buttons.
     */
    public static final int X_PADDING            = BORDER_WIDTH + MIN_X_SPACING;

    public static final String COMMAND_MOVE_UP   = "command-move-up";
    public static final String COMMAND_MOVE_DOWN = "command-move-down";

    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level)
    {
        // Every message gets a fixed prefix so output from this panel can be told apart in the
        // shared debug log.
        Debug.debugOut("FieldOrderPanel: " + s, level);
    }

    /**
     * Constructs an instance.
     */
    public FieldDisplayOrderPanel(Wizard pWizard)
    {
        super(pWizard);
        // Builds and adds the child components, which doLayout needs to exist before any layout
        // pass.
        constructComponents();
    }


    /**
     * Lays out all of the components for the parent panel of this setup panel.
     * Its primary purpose is to adjust the components when the panel size changes.
     */
    public void doLayout()
    {
        Insets insets = getInsets();

        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;

        // free space inside the insets
        int panelWidth = width;
        int panelHeight = height;

        // lay out Title label
        width  = (int)mTitleLabel.getPreferredSize().getWidth();
        height = (int)mTitleLabel.getPreferredSize().getHeight();
        mTitleLabel.setBounds(xPos, yPos, width, height);

        // lay out scroll pane
        // setup initial values
        xPos += X_PADDING;
        yPos  = yPos + mTitleLabel.getHeight() + MIN_Y_SPACING;
        // Uses the button's current width, which is 0 before the first layout and 100 afterwards.
        // For a 500-pixel-wide panel with 25-pixel insets, panelWidth is 450, so the first pass
        // gives 450 - 0 - 80 - 50 = 320 and later passes give 450 - 100 - 130 = 220, with 200 as
        // the floor.
        width = Math.max(panelWidth - mMoveUpButton.getWidth() - (X_PADDING * 2) -
                insets.left - insets.right,
                MIN_SCROLL_PANE_WIDTH);
        // Stretches the pane down to the bottom inset, but never makes it shorter than 60 pixels.
        height  = Math.max(panelHeight - mTitleLabel.getHeight() - MIN_Y_SPACING,
                MIN_SCROLL_PANE_HEIGHT);
        mScrollPane.setBounds(xPos, yPos, width, height);

        // lay out buttons
        // setup initial values
        xPos = xPos + mScrollPane.getWidth() + X_PADDING;
        // Puts the up button's bottom edge 15 pixels above the scroll pane's vertical midpoint;
        // the down button's top edge then falls exactly on that midpoint.
        yPos  = yPos + (mScrollPane.getHeight() / 2) - (int)mMoveUpButton.getPreferredSize().
                getHeight() - MIN_Y_SPACING;
        width = MIN_BUTTON_WIDTH;
        height = (int)mMoveUpButton.getPreferredSize().getHeight();
        mMoveUpButton.setBounds(xPos, yPos, width, height);

        // lay out down button
        yPos  = yPos + mMoveUpButton.getHeight() + MIN_Y_SPACING;
        width = MIN_BUTTON_WIDTH;
        height = (int)mMoveDownButton.getPreferredSize().getHeight();
        mMoveDownButton.setBounds(xPos, yPos, width, height);
    }

    /**
     * Constructs components.
     */
    protected void constructComponents()
    {
        WizardComponentFactory componentFactory = getComponentFactory();

        // constrcut components
        EmptyBorder border = new EmptyBorder(new Insets(BORDER_WIDTH,
                BORDER_WIDTH,
                BORDER_WIDTH,
                BORDER_WIDTH));
        Border underline = componentFactory.createUnderlineBorder();

        mTitleLabel = componentFactory.createLabel("Field Display Order");
        mTitleLabel.setBorder(underline);
        mJList = componentFactory.createList();
        mScrollPane = componentFactory.createScrollPane(mJList);
        mMoveUpButton = componentFactory.createRolloverButton("move up", COMMAND_MOVE_UP, this,
                SwingConstants.CENTER);
        mMoveDownButton = componentFactory.createRolloverButton("move down", COMMAND_MOVE_DOWN, this,
                SwingConstants.CENTER);

        // set border
        setBorder(border);

        // add components
        add(mTitleLabel);
        add(mScrollPane);
        add(mMoveUpButton);
        add(mMoveDownButton);
    }

    protected List getFieldList()
    {
        return mFieldList;
    }

    protected void setFieldList(List pList)
    {
        mFieldList = pList;
        // pList must be a Vector, or the cast below throws ClassCastException; the same object
        // stays in mFieldList and is the one adjustList later swaps in place.
        mJList.removeAll();
        mJList.setListData((Vector)pList);
    }

    private void adjustList(String pCommand)
    {
        // A result of -1 means nothing is selected, and the press is ignored.
        int selectedIndex = mJList.getSelectedIndex();

        // check if there is something selected
        if (selectedIndex != -1)
        {
            // initialize control members
            int displacedIndex = 0;
            boolean isValidMove = false;

            // check what button was pressed and make sure that swapping is valid
            if (pCommand.equals(COMMAND_MOVE_UP))
            {
                displacedIndex = selectedIndex - 1;
                // Moving the first entry up gives -1 and is rejected. With three entries, moving
                // index 2 down gives 3, which is not below size 3, so it is rejected too.
                if (displacedIndex >= 0)
                {
                    isValidMove = true;
                }
            }
            // check what button was pressed and make sure that swapping is valid
            else if (pCommand.equals(COMMAND_MOVE_DOWN))
            {
                displacedIndex = selectedIndex + 1;
                // Relies on mFieldList having been set by setFieldList before any entry can be
                // selected.
                if (displacedIndex < mFieldList.size())
                {
                    isValidMove = true;
                }
            }

            // check if move is valid
            if (isValidMove)
            {
                // swap elements
                Object selectedObject = mFieldList.get(selectedIndex);
                Object displacedObject = mFieldList.get(displacedIndex);
                // Both entries are read before either slot is written, so neither value is lost
                // during the swap.
                mFieldList.set(displacedIndex, selectedObject);
                mFieldList.set(selectedIndex, displacedObject);

                // refresh JList
                mJList.setSelectedIndex(displacedIndex);
                mJList.ensureIndexIsVisible(displacedIndex);
            }
        }
    }

    /**
     * Called when a button is pushed.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        // Any other action command falls through both branches and does nothing.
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
