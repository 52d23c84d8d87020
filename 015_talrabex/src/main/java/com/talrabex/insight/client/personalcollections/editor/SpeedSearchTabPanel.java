/*
 * Lets the user look up existing values for a search field and copy one back into it. A
 * SearchListController passes itself to startSpeedSearch, which swaps the button row for a
 * PCResultsController progress view and starts a ValueListGatherer for the field's values. Results
 * then arrive through entityListResultsReceived or clearList, which replace the progress view with
 * a scrollable list of CriterionValue entries or a no-data message. Selecting an entry writes its
 * text back through setSearchText, and the close button asks the controller to close. The panel
 * has no layout manager, so doLayout places every child, and fieldElementPanel must be set by
 * startSpeedSearch before any button is handled.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpeedSearchTabPanel
    extends JPanel
    implements ActionListener, ListSelectionListener, MouseListener
{
    /**
     * Action commands given to the buttons in the constructor and compared with equals in
     * actionPerformed.
     */
    protected static String COMMAND_SELECT =
        "command-select";
    
    protected static String COMMAND_LISTALL =
        "command-list-all";
    
    protected static String COMMAND_CLOSE  =
        "command-close";

    /**
     * Fixed button geometry for doLayout: BUTTON_SPACING is 109 + 11 = 120, so the select button
     * starts 120 pixels right of the list-all button, leaving an 11-pixel gap.
     */
    protected final static int BUTTON_HEIGHT = 22;
    protected final static int BUTTON_WIDTH = 109;
    protected final static int BUTTON_SPACING = BUTTON_WIDTH + 11;
    protected final static int ROW_SPACING = 12;

    /**
     * The passive icon is shown at rest, and the rollover icon is passed both as the rollover and
     * as the pressed image.
     */
    protected final static ImageIcon PASSIVE_CLOSE_ICON =
        CoreUtilities.getIcon("images/passive-close-x-icon.gif");
    protected final static ImageIcon ROLLOVER_CLOSE_ICON =
        CoreUtilities.getIcon("images/rollover-close-icon.gif");
        
    protected JLabel speedSearchLabel;
    protected JTextArea speedSearchMessage;
    protected JButton processSpeedSearchButton;
    protected JButton selectButton;
    protected JButton closeButton;

    /**
     * Logs at level 2 with the class name as prefix.
     */
    public static void debugOut(String out)
    {
        debugOut(out, 2);
    }

    public static void debugOut(String out, int lvl)
    {
        Debug.debugOut("SpeedSearchTabPanel: " + out, lvl);
    }

    //******************************
    //*      Instance Vars         *
    //******************************

    
     protected ValueListGatherer entityListGatherer =
        null;
    
    /**
     * Progress view shown while values are gathered; it is recreated on each startSpeedSearch, and
     * clearList does nothing while it is still null.
     */
    protected PCResultsController resultsController =
        null;

    /**
     * Holds the most recent non-empty result array; empty or null results leave it unchanged.
     */
    protected CriterionValue[] uniqueElements;

    /**
     * Rebuilt on every result, and this panel is added as its selection and mouse listener only in
     * entityListResultsReceived.
     */
    protected JList searchUniqueList;

    /**
     * Scroll container for searchUniqueList; it is replaced each time the list is rebuilt, so the
     * old one must be removed first.
     */
    protected ScrollList searchUnique;
    
    /**
     * Controller whose field is being searched; it is null until startSpeedSearch runs, and the
     * select, list-all, close and double-click paths all call into it.
     */
    protected SearchListController fieldElementPanel =
        null;
    
    
    /**
     * May be null (the no-arg constructor passes null); when present, its alert() runs on every
     * button action and list click.
     */
    protected ClearMessageManager clearMessageManager;       
    
    protected PersonalCollectionManager pcManager;
    
    
    
    //******************************
    //*     Construction           *
    //******************************
    public SpeedSearchTabPanel()
    {
        // Passing nulls means no clear-message listener is installed, and a null pcManager is
        // handed on to each gatherer.
        this(null, null);
    }

    public SpeedSearchTabPanel(ClearMessageManager clearMessageManager, PersonalCollectionManager newPcManager)    {
        // A null layout manager means children keep the bounds set in doLayout and
        // startSpeedSearch.
        super(null);

        this.clearMessageManager = clearMessageManager;
        pcManager = newPcManager;
        if (clearMessageManager != null)
        {
            addMouseListener(clearMessageManager.getClearMessageMouseListener());
        }
        setBorder(new EmptyBorder(5, 5, 5, 5));
        speedSearchLabel = SimpleComponent.createLabel(
            InsightResourceBundleManager.getInstance().getResourceString("T_SPEED_SEARCH", null, null, "Speed search"));
        add(speedSearchLabel);
        closeButton = SimpleComponent.createImageButton(
            PASSIVE_CLOSE_ICON, ROLLOVER_CLOSE_ICON, ROLLOVER_CLOSE_ICON, COMMAND_CLOSE, null,  this);
        add(closeButton);
        speedSearchMessage = SimpleComponent.createTextAreaLabel("");
        speedSearchMessage.setWrapStyleWord(true);

        String listAll = "List All";
        InsightResourceBundleManager.getInstance().getResourceString("T_LIST_ALL", null, null, "list all");

        processSpeedSearchButton = SimpleComponent.createRolloverButton(
                listAll, COMMAND_LISTALL, this, 0);
        selectButton = SimpleComponent.createRolloverButton(
            InsightResourceBundleManager.getInstance().getResourceString("T_SELECT", null, null, "select"), COMMAND_SELECT,
                this, 0);
        // Stays disabled until valueChanged sees a selected list entry.
        selectButton.setEnabled(false);

        add(processSpeedSearchButton);
        add(selectButton);
        

    }
    
    //******************************
    //*      Public API            *
    //******************************

        public Dimension getPreferredSize()
    {
        // Reporting the current size makes a parent's layout keep whatever size it last gave this
        // panel instead of sizing it from its content.
        return getSize();
    }

    /**
     * Stacks three rows from the top inset. With 5-pixel insets and a 16-pixel label, the label
     * sits at y=5, the buttons at 5+16+12=33, and the list at 33+22+12=67 with height
     * (getHeight()-10)-67.
     */
    public void doLayout()
    {
        Insets ins = getInsets();

        int x = ins.left;
        int y = ins.top;
        int w = getWidth() - ins.left - ins.right;
        int h = getHeight() - ins.top - ins.bottom;

        int labelWidth = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()),
            speedSearchLabel.getText());
        speedSearchLabel.setBounds(x, y, labelWidth, speedSearchLabel.getPreferredSize().height);
        // The x value is the inner width minus 5, counted from the panel's left edge rather than
        // from ins.left.
        closeButton.setBounds(w - 5, y,  closeButton.getPreferredSize().width, closeButton.getPreferredSize().height);

        y += speedSearchLabel.getHeight()+ROW_SPACING;
        processSpeedSearchButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        selectButton.setBounds(x + BUTTON_SPACING, y, BUTTON_WIDTH, BUTTON_HEIGHT);

        y += selectButton.getHeight()+ROW_SPACING;

        if (searchUnique != null)
        {
            searchUnique.setBounds(x, y, w, h - y);
        }

        int messageWidth = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(speedSearchMessage.getFont()),
            speedSearchMessage.getText());

        
        if (speedSearchMessage != null)
        {
            // The message first gets the full width so that doLayout can wrap its words. It is
            // then resized to the preferred height that this wrapping produces.
            speedSearchMessage.setBounds(x, y, w, speedSearchLabel.getHeight());
            speedSearchMessage.doLayout();
            speedSearchMessage.setSize(speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);
            
        }

    }

    /**
     * Every command first alerts the clear-message manager. Select and list-all then return focus
     * to the field's input component so the user can keep typing.
     */
    public void actionPerformed(ActionEvent ae) 
    {
        String command = ae.getActionCommand();
        debugOut("Action "+command);
        if (clearMessageManager != null)
        {
            clearMessageManager.alert();
        }
        if (command.equals(COMMAND_SELECT))
        {        
            setAsSelected();
            if (fieldElementPanel instanceof AbstractObjectElementPanel)
            {
                ((AbstractObjectElementPanel)(fieldElementPanel)).getInputComponent().requestFocus();
            }

        }       
        else if (command.equals(COMMAND_LISTALL))
        {
            // An empty prefix asks the gatherer for every value of the field instead of only those
            // starting with the typed text.
            startSpeedSearch(fieldElementPanel, "");
            if (fieldElementPanel instanceof AbstractObjectElementPanel)
            {
                ((AbstractObjectElementPanel)(fieldElementPanel)).getInputComponent().requestFocus();
            }
        }
        else if (command.equals(COMMAND_CLOSE))
        {
            fieldElementPanel.closeSpeedSearch();
        }
    }

    /**
     * Uses the controller's current search text as the prefix.
     */
    public void startSpeedSearch(SearchListController fieldElementPanel) 
    {
        startSpeedSearch(fieldElementPanel, fieldElementPanel.getSearchText());
    }

    /**
     * Removes whatever the panel showed below the title, such as buttons, list, message or an old
     * progress view, and installs a fresh progress view at fixed bounds. The earlier gatherer, if
     * any, is flagged with setStillNeeded(false) before a new one is started.
     */
    public void startSpeedSearch(SearchListController fieldElementPanel, String text) 
    {
        this.fieldElementPanel = fieldElementPanel;
        String partialValue = text;
        if (this.fieldElementPanel instanceof AbstractObjectElementPanel)
        {
            ((AbstractObjectElementPanel)(this.fieldElementPanel)).getInputComponent().requestFocus();
        }

        debugOut("Speed search on "+ partialValue + " for field "+fieldElementPanel.getFieldMapping().getDisplayName());

        remove(processSpeedSearchButton);
        remove(selectButton);
        if (searchUnique != null)
        {
            remove(searchUnique);
        }
        if (speedSearchMessage != null)
        {
            remove(speedSearchMessage);
        }
        if (resultsController != null)
        {
            remove(resultsController);
        }

        resultsController = null;
        resultsController = new PCResultsController("item", false);
        int x = 10;
        int y = 68;
        int w = 225;
        int h = resultsController.getPreferredHeight();
        // Clips the progress view to the space left below y=68; for a 200-pixel-high panel and a
        // 300-pixel preferred height, h becomes 132.
        if (h > getHeight() - y)
        {
            h = getHeight() - y;
        }
        resultsController.setBounds(x, y, w, h);
        resultsController.doLayout();
        add(resultsController);
        repaint();
        Repainter.repaintImmediately();
        if (entityListGatherer != null)
        {
            entityListGatherer.setStillNeeded(false);
        }
        entityListGatherer = new ValueListGatherer(
            resultsController, this, fieldElementPanel.getFieldMapping(), partialValue, -1, pcManager);
        entityListGatherer.start();
        repaint();
        Repainter.repaintImmediately();

    }

    public void mouseClicked(MouseEvent e) 
    {
         if (clearMessageManager != null)
        {
            clearMessageManager.alert();
        }
         
        // Only the results list registers this panel as a mouse listener, and only a double-click
        // on an actual entry copies its text.
        if (e.getSource() == searchUniqueList && e.getClickCount() == 2 &&
            searchUniqueList.getSelectedValue() != null)
        {
            fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
        }
    }
    
    /**
     * Shows an empty list in place of the progress view, but only after a search has started. Both
     * buttons are disabled and re-added at index 0, in front of the list in z-order.
     */
    public void clearList() 
    {
        if (resultsController != null)
        {
            searchUniqueList = new JList();
            // A synthetic MOUSE_EXITED clears the close button's rollover look.
            closeButton.dispatchEvent(new MouseEvent(closeButton, MouseEvent.MOUSE_EXITED,
                System.currentTimeMillis(), 0, 0, 0, 0, false));
            if (processSpeedSearchButton != null)
            {
                processSpeedSearchButton.setEnabled(false);
            }
            if (selectButton != null)
            {
                selectButton.setEnabled(false);
            }

            if (searchUnique != null)
            {
                remove(searchUnique);
            }
            searchUnique = new ScrollList();
            searchUnique.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            debugOut("results searchUniqueList? "+searchUniqueList);
            searchUnique.addList(searchUniqueList);
            remove(resultsController);
            add(processSpeedSearchButton, 0);
            add(selectButton, 0);
            add(searchUnique);

            if (searchUnique != null)
            {

                searchUnique.doLayout();
                searchUnique.invalidate();
                searchUnique.validate();
                searchUnique.repaint();
            }

            revalidate();
            repaint();
            Repainter.repaintImmediately();
            repaint();
        }
    }
    
    
    /**
     * A non-empty result replaces the progress view with a single-selection list and puts both
     * buttons back. A null or empty result shows a message instead and restores only the list-all
     * button. In both cases the list-all button is enabled again afterwards.
     */
    public void entityListResultsReceived(CriterionValue[] results)
    {

        debugOut("search results recieved ! "+(results != null ? results.length : 0));
        if (results != null && results.length > 0)
        {
            uniqueElements = results;

            resultsController.setFormattingResultsMessage();
            repaint();
            Repainter.repaintImmediately();

            searchUniqueList = new JList(uniqueElements);
            searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            searchUniqueList.addListSelectionListener(this);
            searchUniqueList.addMouseListener(this);
            searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
            searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
            searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
            
            searchUniqueList.setBorder(new EmptyBorder(0, 3, 0, 3));
            // The 219-pixel cell width plus the 3-pixel left and right borders gives 225, the
            // width used for the progress view.
            searchUniqueList.setSize(219, searchUniqueList.getHeight());
            searchUniqueList.setFixedCellWidth(219);
            searchUniqueList.setAutoscrolls(false);
            
            if (searchUnique != null)
            {
                remove(searchUnique);
            }
            searchUnique = new ScrollList();
            searchUnique.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            searchUnique.addList(searchUniqueList);
            remove(resultsController);
            add(processSpeedSearchButton, 0);
            add(selectButton, 0);
            add(searchUnique);

            revalidate();
        repaint();
            Repainter.repaintImmediately();
        }  
        else  // no unique values
        {
            remove(resultsController);
            // The message names the typed prefix when there is one. The resource lookup gets it as
            // its argument, and the English fallback text uses it too.
            if (fieldElementPanel.getSearchText() != null && fieldElementPanel.getSearchText().length() > 0)
            {
                String [] args = {fieldElementPanel.getSearchText()};
                speedSearchMessage.setText(
                    InsightResourceBundleManager.getInstance().getResourceString(
                    "T_SPEED_SEARCH_NO_DATA_BEGINING_WITH_FOUND", null,
                        args, "No data beginning with " + args[0] + " was found."));
            }
            else
            {                                
                speedSearchMessage.setText(
                    InsightResourceBundleManager.getInstance().getResourceString(
                    "T_NO_DATA_FOUND", null, null, "No data was found."));
            }
            add(speedSearchMessage);
            add(processSpeedSearchButton, 0);
            // Clear the button's rollover state
            processSpeedSearchButton.dispatchEvent(new MouseEvent(processSpeedSearchButton, MouseEvent.MOUSE_EXITED,
                System.currentTimeMillis(), 0, 0, 0, 0, false));

            
            repaint();
        }   
        
        if (processSpeedSearchButton != null)
        {
            processSpeedSearchButton.setEnabled(true);
        }
                    
        
        // A list left over from an earlier search is laid out again as well, and the panel's own
        // doLayout gives it its bounds.
        if (searchUnique != null)
        {
            
            searchUnique.doLayout();
            searchUnique.invalidate();
            searchUnique.validate();
            searchUnique.repaint();
            doLayout();
        }  
        repaint();
         Repainter.repaintImmediately();
        repaint();
    }
    
        /**
         * Keeps the select button enabled exactly while the list has a selected value.
         */
        public void valueChanged(ListSelectionEvent e)
    {
        selectButton.setEnabled(searchUniqueList.getSelectedValue() != null);
    }

       
    /**
     * Does nothing when there is no list or no selection.
     */
    private void setAsSelected()
    {
        if (searchUniqueList != null && searchUniqueList.getSelectedValue() != null)
        fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
    }


    public void mousePressed(MouseEvent mouseEvent)
    {
        // Pressing inside the list hands keyboard focus back to the field's input component.
        if (mouseEvent.getSource() == searchUniqueList && fieldElementPanel instanceof AbstractObjectElementPanel)
        {
            ((AbstractObjectElementPanel)(fieldElementPanel)).getInputComponent().requestFocus();
        }
    }

    /**
     * The remaining MouseListener callbacks are required by the interface and do nothing.
     */
    public void mouseReleased(MouseEvent mouseEvent)
    {
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {
      
    }

    public void mouseExited(MouseEvent mouseEvent) 
    {
      
    }
}
