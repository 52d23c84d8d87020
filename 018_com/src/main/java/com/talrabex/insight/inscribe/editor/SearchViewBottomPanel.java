/*
 * Bottom strip of the search page, showing a records-found message on the left and two fixed-size
 * buttons, New and Find All, on the right, all placed by hand because the panel has no layout
 * manager. Button clicks are routed by action command back to the owning SearchView, which either
 * runs a find-all search or creates a new record. SearchView pushes result counts in through
 * setRecordsFoundLabel, which lays the panel out again so the label width follows the text. Every
 * layout pass also recomputes whether New is enabled, from the add privilege and from whether the
 * editor holds unsaved new entities.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class SearchViewBottomPanel extends JPanel implements ActionListener {

    /*****************************************************************************
     * Static Fields and Constants
     ****************************************************************************/

    /** Spacing between components */
    protected static final int SPACING = 0;

    /**
     * Button height, button width and the gap between the two buttons, in pixels, used by doLayout
     * to right-align the pair.
     */
    protected static final int BOTTOM_BUTTON_HEIGHT = 20;
    protected static final int BOTTOM_BUTTON_WIDTH = 105;
    protected static final int BOTTOM_BUTTON_CENTER_SPACE = 10;

    /** Actions commands */
    protected static String COMMAND_NEW = "command-new";
    /**
     * Commands that actionPerformed compares against; they must match the ones given to
     * createRolloverButton in the constructor.
     */
    protected static String COMMAND_FIND_ALL = "command-find-all";

    /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     ****************************************************************************/
    public static void debugOut(String msg) {
        debugOut(msg,Debug.MEDIUM);
    }

    /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     * @param level The level of verbosity.
     ****************************************************************************/
    public static void debugOut(String msg, int level) {
        Debug.debugOut("SearchViewBottomPanel: "+msg,level);
    }

    /*****************************************************************************
     * Object Fields
     ****************************************************************************/

    /** The main form. */
    protected Form form;

    /** New button */
    protected JButton newButton;

    /**button to run a search on all entities */
    protected JButton findAllButton;

    /** Label displaying results of the query */
    protected JTextArea recordsFoundLabel;

    /** Callback to the main view window */
    protected SearchView searchView;

    /*****************************************************************************
     * Constructor
     ****************************************************************************/
    public SearchViewBottomPanel(SearchView searchView) {

        // A null layout manager, so child positions come solely from doLayout.
        super(null);
        this.searchView = searchView;

        setBorder(BorderFactory.createEmptyBorder(0,8,0,8));

        recordsFoundLabel = MedeComponentFactory.createTextAreaLabel("");

        newButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_NEW_BUTTON_LABEL,
                                                                                   COMMAND_NEW,
                                                                                   this,
                                                                                   0);

        findAllButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_FIND_ALL_BUTTON_LABEL,
                                                     COMMAND_FIND_ALL,
                                                     this,
                                                     0);

        // Without the add privilege New starts disabled; setButtonStates applies the same rule
        // again on every layout.
        if (!InsightMede.PRIVILEGES.entityAddPriv())
        {
            newButton.setEnabled(false);
        }

        add(recordsFoundLabel);
        add(newButton);
        add(findAllButton);
    }

    /*****************************************************************************
     * Insets-aware method which returns the preferred size of the panel.
     * @return A dimension object for the preferred size.
     ****************************************************************************/
    public Dimension getPreferredSize() {

        // The width is the viewport's visible extent when this panel sits directly in a JViewport,
        // otherwise the panel's current width.
        Dimension prefSize = getSize();
        if (getParent() instanceof JViewport) {
            prefSize.width = ((JViewport)getParent()).getExtentSize().width;
        }

        Insets in = getInsets();

        // The height starts at the vertical insets and grows by each child's preferred height plus
        // SPACING, which is zero.
        prefSize.height = in.top + in.bottom;

        int tempWidth = prefSize.width - in.left - in.right;

        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++) {
            // Each child is sized to the available width with zero height and laid out, so its
            // preferred height is then what it asks for at that width.
            components[i].setSize(tempWidth,0);
            components[i].doLayout();

            prefSize.height += components[i].getPreferredSize().height + SPACING;
        }
        return prefSize;
    }

    public void doLayout() {

        Insets in = getInsets();

        int xPos = in.left;
        int yPos = in.top;

        int usableWidth = getWidth() - in.left - in.right;
        int usableHeight = getHeight() - in.top - in.bottom;

        // With a width of 616 and the 8-pixel side insets, usableWidth is 600, so xPos = 600 -
        // 2*105 - 10 = 380 and Find All spans 495 to 600.
        xPos = usableWidth - BOTTOM_BUTTON_WIDTH * 2 - BOTTOM_BUTTON_CENTER_SPACE;

        // On a very narrow panel the computed start would fall left of the inset, so it is clamped
        // there and the buttons keep their full width.
        if (xPos < in.left) xPos = in.left;

        // Centres the buttons vertically: with a height of 50 and no vertical insets, yPos = 25 -
        // 10 = 15.
        yPos = usableHeight/2 - BOTTOM_BUTTON_HEIGHT / 2;
        newButton.setBounds(xPos, yPos, BOTTOM_BUTTON_WIDTH, BOTTOM_BUTTON_HEIGHT);
        findAllButton.setBounds(xPos + BOTTOM_BUTTON_CENTER_SPACE + BOTTOM_BUTTON_WIDTH, yPos, BOTTOM_BUTTON_WIDTH, BOTTOM_BUTTON_HEIGHT);

        //the records label fills up the gap left of the buttons

        Font font = recordsFoundLabel.getFont();
        // The text width is measured with the label's own font so the label can be sized to fit
        // its message.
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);

        int recordsWidth = SwingUtilities.computeStringWidth(fontMetrics, recordsFoundLabel.getText());

        // If the text would reach into the half gap before New, the label is cut off 5 pixels left
        // of New (for New at 380 and an inset of 8, at most 367 wide); otherwise it is exactly as
        // wide as the text.
        if (recordsWidth >= (newButton.getLocation().getX() - BOTTOM_BUTTON_CENTER_SPACE / 2 - in.left))
        {
           recordsFoundLabel.setBounds(in.left,
                          yPos,
                          new Double(newButton.getLocation().getX()).intValue() - BOTTOM_BUTTON_CENTER_SPACE / 2- in.left,
                          recordsFoundLabel.getPreferredSize().height);
        }
        else
        {
           recordsFoundLabel.setBounds(in.left, yPos, recordsWidth, recordsFoundLabel.getPreferredSize().height);
        }

        recordsFoundLabel.doLayout();
        recordsFoundLabel.setSize(recordsFoundLabel.getWidth(), recordsFoundLabel.getHeight());

        // Each layout also refreshes the New button, so its state follows unsaved-entity changes
        // whenever the panel is laid out.
        setButtonStates();
    }

    //==========================================================================================
    // ACTION FUNCTIONS
    //==========================================================================================
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        debugOut(action);

        // Find all
        if (action.equals(COMMAND_FIND_ALL)) {
           searchView.searchFindAll();
        }

        // New
        else if (action.equals(COMMAND_NEW)) {
            // Clears the rollover highlight on New before the new record is created.
            newButton.getModel().setRollover(false);
            searchView.newRecord();
        }
    }

    /*****************************************************************************
     * Set the message after records are returned
     * @param msg
     ****************************************************************************/
    public void setRecordsFoundLabel(String msg) {
      recordsFoundLabel.setText(msg);
      // Lays the panel out again so the label's width matches the new message.
      doLayout();
    }
    /**
     * SearchView hands this text area to its TextStatusFlasher, which cycles status messages in it
     * while a search runs.
     */
    public JTextArea getRecordsFoundLabel()
    {
      return recordsFoundLabel;
    }

    //==========================================================================================
    // MISCELLANEOUS FUNCTIONS
    //==========================================================================================
    /** Sets the button states */
    public void setButtonStates(){
        if (InsightMede.PRIVILEGES.entityAddPriv()) {
          // With the privilege, New is enabled unless the search view reports new entities that
          // still have temporary IDs; a null searchView leaves it enabled.
          newButton.setEnabled((searchView == null) || !searchView.hasNewUnsavedEntities());
        }
        else {
          newButton.setEnabled(false);
        }
        repaint();
    }
}
