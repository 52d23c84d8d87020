package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntitySearchQueryFileManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Top strip of a search view: a label, an editable drop-down of saved query names, and Save and
 * Delete buttons. It is laid out by hand in doLayout, because the constructor passes a null layout
 * manager.
 */
public class SearchViewTopPanel extends JPanel implements ActionListener
{
    /**
     * Prints a debug message to stdout.
     * @param mesg the message to send to stdout
     */
    public static void debugOut(String mesg)
    {
        debugOut(mesg, Debug.MEDIUM);
    }

    /**
     * Prints a debug message to stdout at the provided level.
     * @param message the message to send to stdout
     * @param debugLevel the Debug level for the given message.
     */
    public static void debugOut(String message, int debugLevel)
    {
 	    // Every message carries the class-name prefix so it can be told apart in the shared debug
 	    // output.
 	    Debug.debugOut("SearchViewTopPanel: " + message, debugLevel);
    }

    protected static final int SPACING = 0;

    /**
     * These strings are matched by equals in actionPerformed, so each value must stay distinct
     * from the others.
     */
    protected  static String COMMAND_SAVE = "command-save";
    protected  static String COMMAND_DELETE = "command-delete";
    protected  static String COMMAND_GET_QUERY = "command-get-query";

    protected static final int TOP_BUTTON_HEIGHT = 20;
    protected static final int TOP_BUTTON_WIDTH = 60;
    protected static final int TOP_BUTTON_CENTER_SPACE = 10;

    protected static final int ELEMENT_MIN_WIDTH = 100;
    protected static final int COMPONENT_MIN_X_SPACE = 5;

    protected static final int COMBO_HEIGHT = 22;

    protected JComboBox queryDropDown;
    protected JTextArea queryAccessLabel;
    protected JButton saveButton;
    protected JButton deleteButton;

    protected SearchView searchView;
    protected EntitySearchQueryFileManager entitySearchQueryFileManager = null;

    protected EntityType entityType;

    protected String currentQueryName;

    /*****************************************************************************************************
     **
     ** Constructor for SearchViewTopPanel which holds the top components of a search view:
     **  the query label, drop down populated with search queries, save button, and delete button
     ** @param entityType - the entity type that this search view is for
     ** @param searchView - the search view that holds this panel
     **
     ****************************************************************************************************/
    public SearchViewTopPanel(EntityType entityType,
                              SearchView searchView)
    {
        // A null layout manager means no child is placed unless doLayout gives it bounds. A new
        // child added here also needs a setBounds call there.
        super(null);
        this.searchView = searchView;

        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        this.entityType = entityType;

        entitySearchQueryFileManager = searchView.getEntitySearchQueryFileManager();

        queryAccessLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.SEARCH_TAB_QUERY_ACCESS_LABEL);

        // This must run before getSelectedQueryName, which returns null while queryDropDown is
        // still null. It also adds the drop-down as the first child.
        populateQueryDropDown();

        // This records the name shown at start-up. saveQuery compares against it to tell a plain
        // save from a save under another name.
        currentQueryName = getSelectedQueryName();

        saveButton = MedeComponentFactory.createRolloverButton(MedeResources.SAVE_LCASE, COMMAND_SAVE, this, 0);
	    deleteButton = MedeComponentFactory.createRolloverButton(MedeResources.SEARCH_TAB_DELETE_BUTTON_LABEL, COMMAND_DELETE, this, 0);

        add(queryAccessLabel);
	    add(saveButton);
        add(deleteButton);
    }


    /*****************************************************************************************************
     **
     ** Returns this panel in the preferred size
     **
     ****************************************************************************************************/
    public Dimension getPreferredSize()
    {
        // The width is taken from the current size, or from the viewport extent when the panel
        // sits in a viewport. Only the height is computed here.
        Dimension size = getSize();

        // If we're in a viewport, we just want the size to track the viewport's extent width.
        if (getParent() instanceof JViewport)
            size.width = ((JViewport) getParent()).getExtentSize().width;

        Insets insets = getInsets();
        size.height = insets.top + insets.bottom;

        int availWidth = size.width - insets.left - insets.right;

        // Go through our components for their preferred heights.
        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++)
        {
            // Each child is given the available width and zero height before its height is read.
            // The returned height is the sum of the children's heights plus the insets. With
            // SPACING at 0, nothing is added between children.
            components[i].setSize(availWidth, 0);
            components[i].doLayout();
            size.height += components[i].getHeight() + SPACING;
        }

        return size;
    }


    /*****************************************************************************************************
     **
     ** Lays out the components in this panel
     **
     ****************************************************************************************************/
    public void doLayout()
    {
        // Set the sizes and locations of all our components.
        Insets insets = getInsets();

        int x = insets.left;
        int y = insets.top;
        int availWidth = getWidth() - insets.left - insets.right;

        int componentHeight;
        // This is half the inner height minus 11, so the 20-pixel buttons sit roughly centred. For
        // example, an inner height of 40 gives 20 - 11 = 9. When the inner height is below 22 the
        // value goes negative.
        componentHeight = (int) (

            // the panel height, less the padding, divided by 2
            ((getHeight() - insets.top - insets.bottom) / 2) +

            // less the margin, divided by 2
            - (double) ((TOP_BUTTON_HEIGHT / 2) + 1)

        );


        // layout queryAccessLabel
        queryAccessLabel.setBounds(0, 0, ELEMENT_MIN_WIDTH, TOP_BUTTON_HEIGHT);

        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(queryAccessLabel.getFont());

        String queryAccessLabelText = queryAccessLabel.getText();

        int queryAccessLabelWidth = SwingUtilities.computeStringWidth(fontMetrics,
                                                                      queryAccessLabelText);

        // The label is exactly as wide as its measured text, so the drop-down starts right after
        // the text.
        queryAccessLabel.setBounds(x, componentHeight, queryAccessLabelWidth,
                                   queryAccessLabel.getPreferredSize().height);

        queryAccessLabel.doLayout();
        queryAccessLabel.setSize(queryAccessLabel.getWidth(),
                                 queryAccessLabel.getPreferredSize().height);

        x += queryAccessLabelWidth;
  
        // layout queryDropDown //

        // query drop down is bigger than its contents dictate;
        // allows for partial text to show through the 'white corners'
        // of the text field
        int dropDownWidth = (availWidth
                               - queryAccessLabelWidth
                               - 25
                               - TOP_BUTTON_WIDTH * 2
                               - TOP_BUTTON_CENTER_SPACE);

        // On narrow panels the drop-down keeps at least 100 pixels. The buttons may then be pushed
        // past the right edge.
        if (dropDownWidth < ELEMENT_MIN_WIDTH)
            dropDownWidth = ELEMENT_MIN_WIDTH;

        x += COMPONENT_MIN_X_SPACE;
        queryDropDown.setBounds(x, componentHeight, dropDownWidth, COMBO_HEIGHT);

        queryDropDown.doLayout();

        // Normally the two buttons are right-aligned inside the available width.
        x = availWidth - TOP_BUTTON_WIDTH * 2 - TOP_BUTTON_CENTER_SPACE;

        // If right-aligning would overlap the drop-down, the buttons are instead placed one gap
        // after the drop-down's right edge.
        if (x < (insets.left + queryAccessLabelWidth + COMPONENT_MIN_X_SPACE + dropDownWidth))
            x = (insets.left + queryAccessLabelWidth + COMPONENT_MIN_X_SPACE + dropDownWidth + COMPONENT_MIN_X_SPACE);

        saveButton.setBounds(x, componentHeight, TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT);
        deleteButton.setBounds(x + TOP_BUTTON_WIDTH + TOP_BUTTON_CENTER_SPACE, componentHeight,
                                TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT);
    }


    /*****************************************************************************************************
     **
     ** Handles save and delete
     **
     ****************************************************************************************************/
    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        debugOut("command " + command);

        // Save and Delete come from the rollover buttons. The query command comes from the
        // drop-down's action listener.
        if (command.equals(COMMAND_SAVE))
        {
            saveQuery();
        }

        else if (command.equals(COMMAND_DELETE))
        {
            deleteQuery();
        }

        else if (command.equals(COMMAND_GET_QUERY))
        {
            // this is fired by the combobox, so we need to make sure it's from a real event,
            // not populating the items
            if (queryDropDown.getEditor().getEditorComponent().hasFocus())
            {
                currentQueryName = getSelectedQueryName();
                // The selection is recorded before the search view is told to reload and to
                // refresh its criteria.
                searchView.loadSelectedQuery(null);
                searchView.searchCriteriaChanged();
            }
        }
    }


    /*****************************************************************************************************
     **
     ** Populates the queries in the search query dropdown.
     **
     ****************************************************************************************************/
    private void populateQueryDropDown()
    {
        // get all EntitySearchQueries
        Vector queries = getSearchQueries();

        Vector queryNames = new Vector();

        // The leading empty entry lets the drop-down show no query. saveQuery refuses to save
        // under that empty name.
        queryNames.add("");

        if (queries.size() > 0)
        {
            for (int i=0; i<queries.size(); i++)
            {
                EntitySearchQuery qry = (EntitySearchQuery)queries.get(i);

                // Queries without a name are left out, so the list can be shorter than the number
                // of stored queries.
                if (qry.getName() != null)
                    queryNames.add(qry.getName());
            }
        }

        queryDropDown = MedeComponentFactory.createEditableDropDown(queryNames);
        add(queryDropDown);

        // The command is set after the listener is attached. No items are added in between, so no
        // action fires before it is set.
        queryDropDown.addActionListener(this);

        // this command tells us to go and get the query that matches our
        // selected name
        queryDropDown.setActionCommand(COMMAND_GET_QUERY);
    }


    /*****************************************************************************************************
     **
     ** Get a Vector of EntitySearchQueries from the stored search query XML files
     ** @return Vector of EntitySearchQuery objects
     **
     ****************************************************************************************************/
    private Vector getSearchQueries()
    {
        Vector qries = new Vector();

        // The Vector created just above is replaced by the file manager's result. That result is
        // used directly by populateQueryDropDown.
        qries = entitySearchQueryFileManager.getEntitySearchQueries(
                        entitySearchQueryFileManager.getEntityDirNameFromEnitity(entityType)
                );

        return qries;
    }


    /*****************************************************************************************************
     **
     ** Gets the name of the selected query from the drop down box.
     ** @return String the selected query's name
     **
     ****************************************************************************************************/
    public String getSelectedQueryName()
    {
        String selectedQueryName = null;

        // Because the drop-down is editable, this returns the typed text as well as a chosen item.
        // It is null before the drop-down exists or when nothing is selected.
        if (queryDropDown != null && queryDropDown.getSelectedItem() != null)
            selectedQueryName = queryDropDown.getSelectedItem().toString();

        return selectedQueryName;
    }


    /*****************************************************************************************************
     **
     ** Saves the query
     **
     ****************************************************************************************************/
    private void saveQuery()
    {
        EntitySearchQuery qry = searchView.createQuery();

        String dirName = entitySearchQueryFileManager
            .getEntityDirNameFromEnitity(this.entityType);

        // make sure the name isn't null or empty
        String qryName = getSelectedQueryName();

        // An empty or null name shows a warning, moves focus back to the drop-down, and saves
        // nothing.
        if (qryName == null|| qryName.length() < 1)
        {
            showMessage(
                this,
                MedeResources.QUERY_SAVE_NONAME_TITLE,
                MedeResources.QUERY_SAVE_NONAME_WARNING
            );

            queryDropDown.grabFocus();
            queryDropDown.requestFocus();

            return;
        }

        // if the entered name differs from the current query name, the user
        // is trying to save it under a different name
        boolean isSaveAs = !qryName.equals(this.currentQueryName);
        boolean save = true;

        // if an existing name in the combobox matches, then we only need to prompt
        // the user if it's an overwrite situation...
        // (decided by: 1) exists in combobox and 2) currentQueryName differs from
        // the entered name)
        boolean needAdd = true;

        // Names are matched without regard to case, so "Foo" and "foo" count as the same entry.
        // Any match clears needAdd. When the save is under a new name, every matching entry shows
        // an overwrite prompt.
        for (int i=0; i<queryDropDown.getItemCount(); i++)
        {
            String listItem = (String)queryDropDown.getItemAt(i);

            // overwriting
            if (listItem.equalsIgnoreCase(qryName) && isSaveAs)
            {
                // Zero is the index of "Yes" in the dialog's button labels. Any other choice,
                // including closing the dialog, cancels the save.
                save = (showOverwriteWarnDialog(qryName) == 0);
                needAdd = false;
            }
            // while we're here let's try to find out if this is already in the
            // combobox
            else if (listItem.equalsIgnoreCase(qryName) && !isSaveAs)
            {
                needAdd = false;
            }
        }

        if (save)
        {
            // The drop-down and currentQueryName change only when the file manager reports
            // success.
            if (entitySearchQueryFileManager.saveEntitySearchQuery(qry, dirName, qryName))
            {
                debugOut("SAVED current query " + qryName);

                // only add to the drop down if necessary!!!!
                if (needAdd)
                {
                    queryDropDown.addItem(qryName);
                }

                // need to update the currentQueryName to the newly entered name
                currentQueryName = qryName;

                // The search tab is repopulated only after a successful save.
                searchView.getSearchTabPanel().populateFields();
            }
            else
                debugOut("COULD NOT SAVE current query " + qryName);
        }
    }


    /*****************************************************************************************************
     **
     ** Deletes the query from the drop down box.
     **
     ****************************************************************************************************/
    private void deleteQuery()
    {
        String dirName = entitySearchQueryFileManager
            .getEntityDirNameFromEnitity(this.entityType);

        // The name comes from the search view, not from this panel's drop-down.
        String selectedQuery = searchView.getSelectedQueryName();

        // Zero means the user chose "Yes". "No" is the default button for a delete.
        if (deleteWarnDialog(selectedQuery) == 0)
        {
            if (entitySearchQueryFileManager.deleteEntitySearchQuery(dirName, selectedQuery))
            {
                debugOut("DELETED query "+ selectedQuery);
                queryDropDown.removeItem(selectedQuery);
                searchView.loadSelectedQuery(null);
            }
            else
                debugOut("UNABLE TO DELETE query "+ selectedQuery);
        }

        // This runs whether or not the delete happened or succeeded.
        searchView.searchCriteriaChanged();
    }


    /*****************************************************************************************************
     **
     ** Displays the delete query dialog
     **
     ****************************************************************************************************/
    private int deleteWarnDialog(String qryName)
    {
        // The labels are passed as options, so the value returned is an index into this array: 0
        // for "Yes", 1 for "No".
        Object[] buttonLabels = {"Yes","No"};

        return showOptionDialog(this,
                                MedeResources.get(MedeResources.QUERY_DELETE_WARNING, qryName),
                                MedeResources.QUERY_DELETE_TITLE,
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                buttonLabels,
                                "No");
    }

    /*****************************************************************************************************
     **
     ** Displays the do you really want to overwrite dialog
     **
     ****************************************************************************************************/
    private int showOverwriteWarnDialog(String qryName)
    {
        // Here "Yes" is preselected, unlike the delete dialog where "No" is.
        Object[] buttonLabels = {"Yes","No"};

        return showOptionDialog(this,
                                MedeResources.get(MedeResources.QUERY_SAVE_OVERWRITE_WARNING, qryName),
                                MedeResources.QUERY_SAVE_OVERWRITE_TITLE,
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                buttonLabels,
                                "Yes");
    }


   /*****************************************************************************************************
    *
    * Displays a modal dialog.  This can be overridden for automated tests.
    */
    protected int showOptionDialog(Component parent,
                                   Object message,
                                   String title,
                                   int optionType,
                                   int messageType,
                                   Icon icon,
                                   Object[] options,
                                   Object initialValue)
    {
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType,
                                            icon, options, initialValue);
    }


   /*****************************************************************************************************
    *
    * Displays a modal dialog.  This can be overridden for automated tests.
    */
   protected void showMessage(Component parent, String title, String message)
   {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
   }


}
