/*
 * Shows the row of four search buttons under the advanced search form and turns each click into a
 * call on the owning SearchView. The constructor builds the buttons with this panel as their
 * listener, and actionPerformed maps each action command to advancedSearch, clear or
 * openSearchQueryWindow. With no layout manager, doLayout places save and load as a left pair and
 * clear and search as a right pair, all at one fixed height and vertically centered.
 * getPreferredSize reports the height of a single button row. The search button starts disabled
 * and is switched through setEnableSearchButton.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;

public class SearchAdvancedBottomPanel extends JPanel implements ActionListener
{

    /**
     * Action command strings link each button to its branch in actionPerformed, so all four must
     * stay distinct.
     */
    protected static String COMMAND_SAVE = "command-save";

    protected static String COMMAND_CLEAR = "command-clear";

    protected static String COMMAND_SEARCH = "command-search";

    protected static String COMMAND_LOAD = "command-load";

    protected static final int SPACING = 0;

    /**
     * Every button gets this fixed height, both when sizing the panel and when placing the
     * buttons.
     */
    protected static final int BOTTOM_BUTTON_HEIGHT = 20;

    /**
     * Gap between the two buttons of a pair; when buttons shrink, three of these gaps are taken
     * from the width first.
     */
    protected static final int BOTTOM_BUTTON_CENTER_SPACE = 10;

    /**
     * Full button width, kept while the inner width is at least four times this, 420 pixels.
     */
    protected static final int BOTTOM_BUTTON_WIDTH = 105;

    protected Form form;

    protected JButton clearButton;

    protected JButton searchButton;

    protected JButton saveButton;

    protected JButton loadButton;

    protected SearchView searchView;

    //############################################

    public static void debugOut(String s){
        debugOut(s, Debug.MEDIUM);
    }

    //############################################

    public static void debugOut(String s, int verboseLevel){
        // Prefixes the class name so log lines from this panel can be told apart.
        Debug.debugOut("SearchAdvancedBottomPanel: " + s, verboseLevel);
    }

    //############################################

    public SearchAdvancedBottomPanel(SearchView searchView)
    {
        // No layout manager, so child bounds come only from doLayout.
        super(null);

        this.searchView = searchView;

        // A 1-pixel top line plus 10 pixels on each side gives insets of 1 top, 0 bottom and 10
        // left and right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white), BorderFactory.createEmptyBorder(0, 10, 0, 10)));

        // Each button carries its command string and reports clicks to this panel.
        clearButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_CLEAR_BUTTON_LABEL, COMMAND_CLEAR, this, 0);
        searchButton = MedeComponentFactory.createObviousRolloverButton(MedeResources.SEARCH_TAB_SEARCH_BUTTON_LABEL, COMMAND_SEARCH, this, 0);

        saveButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_SAVE_BUTTON_LABEL, COMMAND_SAVE, this, 0);
        loadButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_LOAD_BUTTON_LABEL, COMMAND_LOAD, this, 0);

        // Search starts disabled; setEnableSearchButton changes it later.
        searchButton.setEnabled(false);

        add(clearButton);
        add(searchButton);
        add(saveButton);
        add(loadButton);
    }

    //############################################

    /** Computes the preferred size from the heights of the components. */
    public Dimension getPreferredSize()
    {

        // The current size is the base, so the assigned width carries over and only the height is
        // recomputed below.
        Dimension d = getSize();

        //If in a viewport, use visible window size;
        if(getParent() instanceof JViewport)
            d.width = ((JViewport)getParent()).getExtentSize().width;

        //Add insets
        Insets insets = getInsets();
        d.height = insets.top + insets.bottom;
        int innerWidth = d.width-insets.left-insets.right;

        //Add on dimension of each component
        Component[] components = getComponents();
        // Each child is given the inner width and the button height, then its own doLayout runs;
        // the buttons share one row, so the tallest child plus SPACING sets the height.
        for(int i=0; i<components.length; i++) {

            //Constrain component
            components[i].setSize(innerWidth,BOTTOM_BUTTON_HEIGHT);

            //Have component update it's height
            components[i].doLayout();

            //Add height
            d.height = Math.max(d.height, insets.top + insets.bottom + components[i].getHeight() + SPACING);
        }

        // Example: with the insets above and every button kept at 20 high, the result is 1 + 0 +
        // 20 = 21 pixels high.
        return d;
    }

    //############################################

    /** Lays out the buttons. */
    public void doLayout()
    {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth()-insets.left-insets.right;
        int height = getHeight()-insets.top-insets.bottom;

        int btnWidth = BOTTOM_BUTTON_WIDTH;
        int MAX_LEFT_BTN_WIDTH = (BOTTOM_BUTTON_WIDTH * 4);
        // Below 420 inner pixels the buttons split what is left after three gaps; an inner width
        // of 300 gives (300 - 30) / 4 = 67 by integer division.
        if(MAX_LEFT_BTN_WIDTH > width){
            btnWidth = new Double(((width - (BOTTOM_BUTTON_CENTER_SPACE * 3)) / 4)).intValue();
        }

        //do right xDiff and width
        int rightXDiff = (width - (btnWidth * 2));
        // The right pair starts two button widths before the inner width, but never left of the
        // left inset.
        if(rightXDiff < x) rightXDiff = x;

        //vertically center the buttons
        int r_y = (height / 2) - (BOTTOM_BUTTON_HEIGHT / 2);

        saveButton.setBounds(x, r_y, btnWidth, BOTTOM_BUTTON_HEIGHT);
        loadButton.setBounds(x + btnWidth + BOTTOM_BUTTON_CENTER_SPACE, r_y, btnWidth, BOTTOM_BUTTON_HEIGHT);

        // If that start would overlap the left pair, it moves to one gap past the load button.
        // Example: inner width 300, buttons 67: start 300 - 134 = 166, load ends at 10 + 67 + 10 +
        // 67 = 154, and 166 is past 164, so clear sits at 166 and search at 243.
        if(rightXDiff <= (loadButton.getX() + loadButton.getWidth() + BOTTOM_BUTTON_CENTER_SPACE))
            rightXDiff = (loadButton.getX() + loadButton.getWidth() + BOTTOM_BUTTON_CENTER_SPACE);
        clearButton.setBounds(rightXDiff, r_y, btnWidth, BOTTOM_BUTTON_HEIGHT);
        searchButton.setBounds(rightXDiff + BOTTOM_BUTTON_CENTER_SPACE + btnWidth, r_y, btnWidth, BOTTOM_BUTTON_HEIGHT);

        // Only repaints, so the new bounds show at once.
        setButtonStates();
    }

    //############################################

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        debugOut(cmd);
        // The search test stands outside the else chain below; since the commands differ, one
        // click still runs at most one action.
        if(cmd.equals(COMMAND_SEARCH))
            searchView.advancedSearch();
        // Save and load open the same query window, told apart by 0 and 1.
        if(cmd.equals(COMMAND_SAVE))
            searchView.openSearchQueryWindow(0);
        else if(cmd.equals(COMMAND_CLEAR))
            searchView.clear();
        else if(cmd.equals(COMMAND_LOAD))
            searchView.openSearchQueryWindow(1);
    }

    //############################################

    public void setEnableSearchButton(boolean setEnabled)
    {
        searchButton.setEnabled(setEnabled);
    }

    public void setButtonStates()
    {
        repaint();
    }

    //############################################

}
